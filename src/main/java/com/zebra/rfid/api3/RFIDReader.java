/*
 * Holds the connection settings for one RFID reader and runs its connection lifecycle through
 * native calls in API3Wrapper. Constructors store host, port, timeout, protocol and transport,
 * then call initRFID, which creates the Config, Actions, Events, VersionInfo and
 * ReaderCapabilities objects when they are absent and binds the wrapper to the protocol and
 * transport. connect and AcceptConnection obtain a native reader handle, and postConnectInitialize
 * then copies that handle into the sub-objects, fetches capabilities and initializes them.
 * disconnect and Dispose tear the sub-objects down, while the m_bDisposed flag and the connection
 * state held by Events decide which calls are allowed.
 */
package com.zebra.rfid.api3;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.MemoryHandler;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

public class RFIDReader {

	/**
	 * Separator that getHostName splits on; everything from its first occurrence onward is left
	 * out of the returned host name.
	 */
	private static final String devicestr = "::EA";

	private static final String TAG = "RFIDReader";

	private static final int LLRP_PORT = 5084;

	public final static int DEFAULT_LLRP_TXN_RSP_TIMEOUT = 5 * 1000;

	/**
	 * Static, so every instance sees it; it is set only by the three-argument constructor when it
	 * is given a timeout of 0.
	 */
	public static int m_defaultLLRPTransactReceiveRespTime = 0;

	/** The Transport layer access to the reader */
	private String m_sTransport;

	/**
	 * Constructors set this to true and initRFID clears it again; Dispose sets it, after which
	 * field access on the nulled sub-objects must be avoided.
	 */
	private boolean m_bDisposed;

	/** The host name or IP address of the RFID Reader */
	private String m_sHostName;

	/** Password of the RFID reader, to use for authentication */
	private String m_sPassword;

	/** The port at which the client should attempt to connect to the reader */
	private int m_nPort;

	/** milli second value indicating the time to spend in the call */
	private int m_nTimeout;

	/** The host handle of the connected RFID reader */
	int m_hReaderHandle;

	/** The reader capabilities object reference */
	public ReaderCapabilities ReaderCapabilities;

	/** The Configuration object of the RFID Reader */
	public Config Config;

	/** The Events object of the RFID Reader from which All notifications will be received */
	public Events Events;

	/** The protocol type of the RFID reader */
	private String m_sProtocol;

	/** Logger of the RFID reader */
	public IRFIDLogger Logger;
	/**
	 * The two handlers are static and shared by all instances; initRFID builds them once, feeding
	 * records into LogBuffer.
	 */
	static MemoryHandler memoryHandler;
	static StreamHandler streamHandler;

	public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("RFIDAPI3");

	static ByteArrayOutputStream LogBuffer = new ByteArrayOutputStream();
	/**
	 * Passed to the MemoryHandler constructor as its push level, which initRFID then overrides
	 * with Level.ALL.
	 */
	static Level logLevel = Level.OFF;

	/**
	 * Accepts a reader connection on an already open native socket instead of dialing out; the
	 * connection state must be idle or reader-initiated disconnection. A socket of 0 gives
	 * RFID_INVALID_SOCKET with no native call, which then follows the failure path: dispose, reset
	 * to idle, and throw.
	 */
	public void AcceptConnection(long socket) throws InvalidUsageException, OperationFailureException {		
		initRFID();
		if (true == this.m_bDisposed)
			throw new InvalidUsageException("Accept : ", "ERROR_DISPOSEDOBJECTACCESS");

		// The empty branch is the accepted case; any other state, such as CONNECTED, is rejected.
		if ((this.Events.getRfidConnectionState() == RfidConnectionState.CONNECTION_IDLE)
				|| (this.Events.getRfidConnectionState() == RfidConnectionState.READER_INITIATED_DISCONNECTION)) {
		} else {
			throw new InvalidUsageException("Accept : ", "ERROR_CONNECTION_NOT_IDLE");
		}

		RFIDResults results = RFIDResults.RFID_API_SUCCESS;
		if (socket == 0) {
			results = RFIDResults.RFID_INVALID_SOCKET;
		} else {
			results = API3Wrapper.AcceptConnection(this.m_hReaderHandle, socket, this.m_nTimeout, SecureConnectionInfo);
		}
		if (RFIDResults.RFID_API_SUCCESS == results) {
			postConnectInitialize(results);
		} else {
			// Dispose errors are ignored so the exception thrown below carries the accept result
			// rather than the cleanup failure.
			try {
				Dispose();
			} catch (Exception ex) {

			}

			this.Events.setRfidConnectionState(RfidConnectionState.CONNECTION_IDLE);
			ProcessErrorCode.ThrowException(this.m_hReaderHandle, "AcceptConnection", results, true);
		}

	}

	private IReaders mReaders = IReaders.getInstance();

	public void Dispose() throws Exception {
		if (true == this.m_bDisposed)
			throw new Exception("Dispose : ERROR_DISPOSEDOBJECTACCESS");
		Dispose(true);
	}

	/**
	 * With disconnectFirst, sub-objects are released only through disconnect, and only when
	 * isConnected is true; otherwise just the flag is set. Without it, every sub-object is
	 * disposed and nulled here, and initRFID recreates them on the next connect.
	 */
	public void Dispose(boolean disconnectFirst) throws InvalidUsageException, OperationFailureException {
		if (!m_bDisposed) {
			if (disconnectFirst) {
				// check if already connected
				if (true == isConnected())
					disconnect();
			} else {
				this.Events.dispose();
				this.Events = null;
				this.Config.dispose();
				this.Config = null;

				this.Actions.Dispose();
				this.Actions = null;

				this.m_VersionInfo.Dispose();
				this.m_VersionInfo = null;
				this.ReaderCapabilities.dispose();
				this.ReaderCapabilities = null;
				// A nonzero tag data handle means native tag memory was allocated; it is released
				// with the reader handle, which is still valid because disconnect calls this
				// before the native Disconnect.
				if (this.m_nativeLibParams.getTagDataHandle() != 0)
					API3Wrapper.DeallocateTag(this.m_hReaderHandle, this.m_nativeLibParams.getTagDataHandle());
			}
			m_bDisposed = true;
		}
	}

	public void disconnect() throws InvalidUsageException, OperationFailureException {
		// Readers.syncObject is the same lock that connect and cspConnect take, so a disconnect
		// cannot interleave with a connect.
		synchronized (Readers.syncObject) {
			if (true == m_bDisposed)
				throw new InvalidUsageException("Disconnect : ", "ERROR_DISPOSEDOBJECTACCESS");

			// Sub-objects are released before the native disconnect; if the native call then fails
			// the object is already disposed but m_bIsConnected stays as it was.
			Dispose(false);

			RFIDResults results = API3Wrapper.Disconnect(this.m_hReaderHandle);

			if (RFIDResults.RFID_API_SUCCESS == results) {
				this.m_bIsConnected = false;
			} else {
				ProcessErrorCode.ThrowException(this.m_hReaderHandle, "Disconnect", results, true);
			}
		}
	}

	/**
	 * The Actions object from which all operations can be performed on the RFID reader
	 */
	public Actions Actions;

	/** The version information object of the RFID reader */
	private VersionInfo m_VersionInfo;

	private boolean m_bIsConnected;

	final int NUM_LOCK_DATA_FIELDS = 0x5;

	/** The information related to a secure connection to the reader */
	public SecureConnectionInfo SecureConnectionInfo = null;

	/**
	 * True from initRFID until getReaderCaps succeeds; Config, Actions and TagAccess
	 * initialization run only once it is false, and isCapabilitiesReceived returns its negation.
	 */
	private boolean m_bCapabilitiesNotUpdated;
	NativeLibParams m_nativeLibParams = null;

	public void reinitTransport() {
		API3TransportWrapper.AssignMethods(this.m_sTransport);
	}

	public String getTransport() {
		return this.m_sTransport;
	}

	/**
	 * Resets the handle and flags on every call, but creates sub-objects only when null, so a
	 * reused reader keeps its existing objects; Actions is created before Events because Events
	 * takes it.
	 */
	private void initRFID() {
		m_hReaderHandle = 0;
		this.m_bDisposed = false;
		this.m_bIsConnected = false;
		if (Logger == null) {
			Logger = IRFIDLogger.getLogger("RFIDAPI3");
			this.Logger.setRFIDReader();
		}
		if (Config == null) {
			Config = new Config();
		}
		if (Actions == null) {
			Actions = new Actions();
		}
		if (Events == null) {
			Events = new Events(this.Actions);
		}
		if (m_VersionInfo == null) {
			m_VersionInfo = new VersionInfo();
		}
		if (ReaderCapabilities == null) {
			ReaderCapabilities = new ReaderCapabilities();
		}
		if (m_nativeLibParams == null) {
			m_nativeLibParams = new NativeLibParams();		
		}
		m_bCapabilitiesNotUpdated = true;

		// Binds the native wrapper to the protocol and transport before any Connect or Accept
		// call.
		API3Wrapper.AssignMethods(this.m_sProtocol, this.m_sTransport);
		// Runs once per process: the MemoryHandler buffers up to 10000 records and pushes every
		// one to the stream handler, while the logger level stays OFF until changed elsewhere.
		if (streamHandler == null || memoryHandler == null) {
			streamHandler = new StreamHandler(LogBuffer, new SimpleFormatter());
			memoryHandler = new MemoryHandler(streamHandler, 10000, logLevel);
			memoryHandler.setPushLevel(Level.ALL);
			LOGGER.addHandler(memoryHandler);
			LOGGER.setLevel(Level.OFF);
		}
	}

	private void initStack(String protocol, String transport) {
		Class<?> _class = null;
		if (transport == "SERVICE_USB") {
			try {
				_class = Class.forName("com.zebra.rfid.api3.API3TransportWrapper");
			} catch (ClassNotFoundException e) {
				_class = null;
			}

			if (_class == null)
				return;
		} else if (transport == "SERVICE_SERIAL") {
			try {
				_class = Class.forName("com.zebra.rfid.api3.API3TransportWrapper");
			} catch (ClassNotFoundException e) {
				_class = null;
			}

			if (_class == null)
				return;
		} else if (transport == "BLUETOOTH") {
			try {
				_class = Class.forName("com.zebra.rfid.api3.API3TransportWrapper");
			} catch (ClassNotFoundException e) {
				_class = null;
			}

			if (_class == null)
				return;
		} else if (transport == "ZIOTC") {
			try {
				_class = Class.forName("com.zebra.rfid.api3.ZIOTCTransportWrapper");
			} catch (ClassNotFoundException e) {
				_class = null;
			}

			if (_class == null)
				return;
		}

		try {
			Method method = _class.getMethod("AssignMethods", new Class[] { String.class });

			if (method != null) {
				Object _object = _class.newInstance();
				method.invoke(_object, new Object[] { transport });
			}
		} catch (SecurityException e1) {

		} catch (NoSuchMethodException e1) {

		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {

			throw new RuntimeException(e);
		} catch (InstantiationException e) {

			throw new RuntimeException(e);
		}
	}

	/**
	 * Precondition: m_hReaderHandle already holds the native handle. The result code decides
	 * whether capabilities are fetched and whether an exception is thrown at the end.
	 */
	private void postConnectInitialize(RFIDResults results) throws InvalidUsageException, OperationFailureException {

		this.m_bIsConnected = true;
		this.Events.setRfidConnectionState(RfidConnectionState.CONNECTED);
		// Each sub-object issues its own native calls, so each needs its own copy of the handle.
		this.ReaderCapabilities.m_hReaderHandle = this.m_hReaderHandle;
		this.Config.m_hReaderHandle = this.m_hReaderHandle;

		this.Actions.m_hReaderHandle = this.m_hReaderHandle;
		this.Actions.Inventory.m_hReaderHandle = this.m_hReaderHandle;
		this.Actions.TagAccess.m_hReaderHandle = this.m_hReaderHandle;		
		this.Actions.TagLocationing.m_hReaderHandle = this.m_hReaderHandle;
		this.Actions.PreFilters.m_hReaderHandle = this.m_hReaderHandle;
		this.Events.m_hReaderHandle = this.m_hReaderHandle;
		this.Events.m_sHostName = m_sHostName;
		
		m_VersionInfo.m_hReaderHandle = m_hReaderHandle;
		this.Actions.TagAccess.OperationSequence.m_hReaderHandle = this.m_hReaderHandle;
		this.Actions.TagAccess.NXP.m_hReaderHandle = this.m_hReaderHandle;
		this.Actions.TagAccess.Impinj.m_hReaderHandle = this.m_hReaderHandle;

		OperationFailureException pExc = null;
		// Capabilities are fetched only for success or an unconfigured region; for batch mode or a
		// password error from connect they are skipped, so Config and Actions stay uninitialized
		// and the code is thrown at the end.
		if (RFIDResults.RFID_API_SUCCESS == results || RFIDResults.RFID_READER_REGION_NOT_CONFIGURED == results) {
			try {
				this.ReaderCapabilities.getReaderCaps();
				m_bCapabilitiesNotUpdated = false;
			} catch (OperationFailureException e) {
				pExc = e;
			}
		}

		this.Config.m_ReaderCaps = this.ReaderCapabilities;
		this.Config.setTraceLevel(TRACE_LEVEL.TRACE_LEVEL_OFF);
		if (!m_bCapabilitiesNotUpdated) {

			this.Config.init(this.m_nativeLibParams);

			this.Actions.init(m_nativeLibParams, this.Config.m_ReaderCaps.isUTCClockSupported());
		}

		// Events is initialized whether or not capabilities arrived, so notifications can still be
		// set up.
		this.Events.init(m_nativeLibParams);
		
		if (!m_bCapabilitiesNotUpdated) {
			try {
				// An exception here is stored in pExc but not thrown, since the check below acts
				// only when capabilities were not received.
				this.Actions.TagAccess.init(m_nativeLibParams);
				this.Actions.TagAccess.OperationSequence.init();
			} catch (OperationFailureException e) {
				pExc = e;
			}
			this.Actions.TagAccess.m_IsUTCClockSupported = this.Config.m_ReaderCaps.isUTCClockSupported();
			this.Events.m_IsUTCClockSupported = this.Config.m_ReaderCaps.isUTCClockSupported();

		}
		if (m_bCapabilitiesNotUpdated) {
			if (pExc != null) {
				// A lost link during the capability fetch is recorded as a reader-initiated
				// disconnection, which connect accepts for a later attempt.
				if (pExc.getResults() == RFIDResults.RFID_COMM_NO_CONNECTION) {
					this.Events.setRfidConnectionState(RfidConnectionState.READER_INITIATED_DISCONNECTION);
				}
				ProcessErrorCode.ThrowException(this.m_hReaderHandle, "Connect", pExc.getResults(), true);
			}
		}

		// Codes the caller treats as connected, such as RFID_READER_REGION_NOT_CONFIGURED, still
		// reach the caller as an exception, though the state stays CONNECTED.
		if (RFIDResults.RFID_API_SUCCESS != results) {
			ProcessErrorCode.ThrowException(this.m_hReaderHandle, "Connect", results, false);
		}
	}

	public void connect() throws InvalidUsageException, OperationFailureException {
		synchronized (Readers.syncObject) {
			// handle to the connected rfid reader
			int[] readerHandle = new int[1];
			// initRFID zeroes the handle, so the old value is saved and restored if the state
			// check rejects the call, leaving an existing connection's handle intact.
			int previousHandle = m_hReaderHandle;

			this.initRFID();

			if (true == m_bDisposed)
				throw new InvalidUsageException("Connect : ", "ERROR_DISPOSEDOBJECTACCESS");

			if ((this.Events.getRfidConnectionState() == RfidConnectionState.CONNECTION_IDLE)
					|| (this.Events.getRfidConnectionState() == RfidConnectionState.READER_INITIATED_DISCONNECTION)
					|| (this.Events.getRfidConnectionState() == RfidConnectionState.CONNECTION_LOST)) {

			} else {
				LOGGER.log(Level.INFO, TAG, "RfidConnectionState -:"
						+ this.Events.getRfidConnectionState());
				m_hReaderHandle = previousHandle;
				throw new InvalidUsageException("Connect : ", "ERROR_CONNECTION_NOT_IDLE");
			}

			RFIDResults results = API3Wrapper.Connect(readerHandle, m_sHostName, m_nPort, m_nTimeout,
					this.SecureConnectionInfo, m_sProtocol, m_sTransport, m_sPassword);

			// Exactly one retry after 500 ms for a timeout, send or open error; a second failure
			// goes to the failure branch.
			if (results == RFIDResults.RFID_API_COMMAND_TIMEOUT || results == RFIDResults.RFID_COMM_SEND_ERROR || results == RFIDResults.RFID_COMM_OPEN_ERROR) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				results = API3Wrapper.Connect(readerHandle, m_sHostName, m_nPort, m_nTimeout, this.SecureConnectionInfo,
						m_sProtocol, m_sTransport, m_sPassword);
			}
			// These four codes all count as a usable connection; only then is the handle from the
			// one-element out array stored.
			if (RFIDResults.RFID_READER_REGION_NOT_CONFIGURED == results
					|| RFIDResults.RFID_API_SUCCESS == results
					|| RFIDResults.RFID_BATCHMODE_IN_PROGRESS == results
					|| RFIDResults.RFID_CONNECTION_PASSWORD_ERROR == results) {
				m_hReaderHandle = readerHandle[0];
				postConnectInitialize(results);
			} else {

				try {
					Dispose();
				} catch (Exception ex) {

				}

				this.Events.setRfidConnectionState(RfidConnectionState.CONNECTION_IDLE);
				// m_hReaderHandle is still 0 here, because initRFID cleared it and the native
				// handle was never stored.
				ProcessErrorCode.ThrowException(this.m_hReaderHandle, "Connect", results, true);
			}
		}
	}

	public String getHostName() {
		// Example: a stored name of "reader1::EA7" returns "reader1"; a name without the separator
		// is returned whole.
		return m_sHostName.split(devicestr)[0];
	}

	public int getPort() {
		return m_nPort;
	}

	public int getTimeout() {
		return m_nTimeout;
	}

	public String getPassword() {
		return m_sPassword;
	}

	/**
	 * Setters only change stored fields; connect and cspConnect read them, so changes apply from
	 * the next connection.
	 */
	public void setHostName(String hostName) {
		m_sHostName = hostName;

	}

	public void setPassword(String password) {
		m_sPassword = password;

	}

	public void setPort(int Port) {
		m_nPort = Port;

	}

	public void setTimeout(int timeout) {
		m_nTimeout = timeout;

	}

	/**
	 * Uses every value exactly as given, with no port or timeout defaults.
	 */
	public RFIDReader(String hostNameOrIP, int port, int timeout, String protocol, String transport) {
		this.m_sHostName = hostNameOrIP;
		this.m_nPort = port;
		this.m_nTimeout = timeout;
		this.m_bDisposed = true;
		this.m_sProtocol = protocol;
		this.m_sTransport = transport;
		initRFID();
	}

	/**
	 * Port 0 becomes 5084 and timeout 0 becomes 5000 ms, also written to the static default;
	 * protocol and transport are both fixed to "FX".
	 */
	public RFIDReader(String hostNameOrIP, int port, int timeout) {
		this.m_sHostName = hostNameOrIP;
		this.m_nPort = port;
		this.m_nTimeout = timeout;
		if (port == 0)
			this.m_nPort = LLRP_PORT;
		if (timeout == 0) {
			m_defaultLLRPTransactReceiveRespTime = DEFAULT_LLRP_TXN_RSP_TIMEOUT;
			this.m_nTimeout = DEFAULT_LLRP_TXN_RSP_TIMEOUT;
		}
		if (this.m_nTimeout < 2000) {
			try {
				throw new InvalidUsageException("Connect : ", "RFID_API_PARAM_OUT_OF_RANGE");
			} catch (InvalidUsageException e) {
			}
		}
		this.m_bDisposed = true;
		this.m_sProtocol = "FX";
		this.m_sTransport = "FX";
		initRFID();
	}

	/**
	 * Protocol is fixed to "NGE" and the timeout is left at 0.
	 */
	public RFIDReader(String hostNameOrIp, int port, String transport) {
		LOGGER.log(Level.INFO, "rfid reader constructor");
		this.m_sHostName = hostNameOrIp;
		this.m_nPort = port;
		this.m_bDisposed = true;
		this.m_sProtocol = "NGE";
		this.m_sTransport = transport;
		initRFID();
	}

	public RFIDReader() {
		this.initRFID();
	}

	/**
	 * Releases sub-objects without a native disconnect; if the reader was already disposed this
	 * does nothing.
	 */
	@Override
	public void finalize() throws InvalidUsageException, OperationFailureException {
		Dispose(false);
	}

	public void setFirmwareUpdateInProgress(boolean isInProgress) {
		// Only acts when GenericUtil.isCharmanderDevice() is true; ending an update also reports a
		// detach with "NODEVICE" through the IReaders instance.
		if (GenericUtil.isCharmanderDevice()) {
			if (isInProgress)
				API3TransportWrapper.performReaderAction(14);
			else {
				API3TransportWrapper.performReaderAction(15);
				this.mReaders.USBDeviceDetached("NODEVICE");
			}

		}
	}

	public boolean isConnected() {
		// Recomputes the flag from the disposed state and the Events connection state, so a value
		// set elsewhere only lasts until the next call.
		if (true == this.m_bDisposed) {
			this.m_bIsConnected = false;
		} else if (this.Events.getRfidConnectionState() == RfidConnectionState.CONNECTED) {
			this.m_bIsConnected = true;
		} else {
			this.m_bIsConnected = false;
		}
		return this.m_bIsConnected;
	}

	public void secureConnection(boolean secure) {
		API3TransportWrapper.SecureConnection(secure);
	}

	/**
	 * The function reconnects to an already connected reader, if a reader gets disconnected
	 * 
	 * @throws InvalidUsageException
	 * @throws OperationFailureException
	 */
	public void reconnect() throws InvalidUsageException, OperationFailureException {
		// Uses the existing native handle and stored password, so it needs a reader that is not
		// disposed and not idle.
		if (true == this.m_bDisposed)
			throw new InvalidUsageException("Reconnect : ", "ERROR_DISPOSEDOBJECTACCESS");

		if (this.Events.getRfidConnectionState() == RfidConnectionState.CONNECTION_IDLE)
			throw new InvalidUsageException("Reconnect : ", "ERROR_RECONNECTION_STATE_IDLE");
		RFIDResults results = API3Wrapper.Reconnect(this.m_hReaderHandle, this.m_sPassword);
		if (RFIDResults.RFID_API_SUCCESS == results || RFIDResults.RFID_BATCHMODE_IN_PROGRESS == results) {

			m_bIsConnected = true;
			this.Events.setRfidConnectionState(RfidConnectionState.CONNECTED);
			// Batch mode counts as reconnected, yet the caller still receives an exception and
			// event re-registration is skipped.
			if (RFIDResults.RFID_BATCHMODE_IN_PROGRESS == results) {
				ProcessErrorCode.ThrowException(this.m_hReaderHandle, "Reconnect", results, true);
			}
			if (RFIDResults.RFID_COMM_NO_CONNECTION == results) {
				ProcessErrorCode.ThrowException(this.m_hReaderHandle, "Reconnect", results, true);
			}
			boolean bSuccess = this.Events.setRfidReConnectionStateEvents();
			if (!bSuccess) {
				ProcessErrorCode.ThrowException(this.m_hReaderHandle, "Reconnect", RFIDResults.RFID_RECONNECT_FAILED,
						true);
			}
		} else {
			ProcessErrorCode.ThrowException(this.m_hReaderHandle, "Reconnect", results, true);
		}
	}

	public boolean isCapabilitiesReceived() {
		return !m_bCapabilitiesNotUpdated;
	}

	/**
	 * Connects to the reader like connect(), but without the full post-connect initialization.
	 * 
	 * @throws InvalidUsageException
	 * @throws OperationFailureException
	 */
	public void cspConnect() throws InvalidUsageException, OperationFailureException {
		// ConnectForCSP takes no handle array, so m_hReaderHandle stays 0 from initRFID; only a
		// timeout is retried, after a transport disconnect and a 500 ms pause.
		synchronized (Readers.syncObject) {
			this.initRFID();

			if (m_bDisposed) {
				throw new InvalidUsageException("Connect : ", "ERROR_DISPOSEDOBJECTACCESS");
			}
			if (!((this.Events.getRfidConnectionState() == RfidConnectionState.CONNECTION_IDLE)
					|| (this.Events.getRfidConnectionState() == RfidConnectionState.READER_INITIATED_DISCONNECTION) || (this.Events
					.getRfidConnectionState() == RfidConnectionState.CONNECTION_LOST))) {
				LOGGER.log(Level.INFO, TAG, "RFIDConnectionState:"
						+ Events.getRfidConnectionState());
				throw new InvalidUsageException("Connect : ", "ERROR_CONNECTION_NOT_IDLE");
			}

			RFIDResults exc = API3Wrapper.ConnectForCSP(m_sHostName, m_sPassword, m_nPort, m_nTimeout,
					SecureConnectionInfo, m_sProtocol, m_sTransport);

			if (exc == RFIDResults.RFID_API_COMMAND_TIMEOUT) {
				try {
					API3TransportWrapper.Disconnect();
					Thread.sleep(500);
				} catch (InterruptedException e) {

				}
				exc = API3Wrapper.ConnectForCSP(m_sHostName, m_sPassword, m_nPort, m_nTimeout,
						SecureConnectionInfo, m_sProtocol, m_sTransport);

			}
			if (exc == RFIDResults.RFID_API_SUCCESS) {
				m_bIsConnected = true;
				Events.setRfidConnectionState(RfidConnectionState.CONNECTED);
				// Only capabilities and Config are set up; a capability failure is logged rather
				// than thrown, leaving capabilities marked as not received.
				try {
					ReaderCapabilities.getReaderCaps();
					Log.e("GTM", "Available region in the SKU is -"
							+ ReaderCapabilities.SupportedRegions.m_SupportedRegions.size());
					m_bCapabilitiesNotUpdated = false;
					Config.m_ReaderCaps = ReaderCapabilities;
					Config.init(this.m_nativeLibParams);
				} catch (OperationFailureException e) {
					LOGGER.log(Level.INFO, TAG,
							"Exception Occured while getting reader capabilities:" + e.getMessage());
				}

			} else {
				m_bIsConnected = false;
				try {
					Dispose();
				} catch (Exception e) {
					LOGGER.log(Level.INFO, TAG,
							"Exception Occured while disposing on connect failure -:" + e.getMessage());
				}
				this.Events.setRfidConnectionState(RfidConnectionState.CONNECTION_IDLE);
				ProcessErrorCode.ThrowException(m_hReaderHandle, "Connect", exc, false);
			}
		}
	}

	/**
	 * Does the initialization that cspConnect skips; a getReaderCaps failure propagates before the
	 * flag is cleared, while TagAccess failures are ignored. It reads Config.m_ReaderCaps, which
	 * cspConnect assigns only after a successful capability fetch.
	 */
	public void PostConnectReaderUpdate() throws InvalidUsageException, OperationFailureException {

		this.ReaderCapabilities.getReaderCaps();
		m_bCapabilitiesNotUpdated = false;
		this.Config.init(m_nativeLibParams);

		this.Actions.init(m_nativeLibParams, this.Config.m_ReaderCaps.isUTCClockSupported());
		try {
			this.Actions.TagAccess.init(this.m_nativeLibParams);
			this.Actions.TagAccess.OperationSequence.init();
		} catch (OperationFailureException e) {
		}
		this.Actions.TagAccess.m_IsUTCClockSupported = this.Config.m_ReaderCaps.isUTCClockSupported();
		this.Events.m_IsUTCClockSupported = this.Config.m_ReaderCaps.isUTCClockSupported();
	}

	public VersionInfo versionInfo() throws InvalidUsageException {
		if (true == this.m_bDisposed) {
			throw new InvalidUsageException("VersionInfo : ", "ERROR_DISPOSEDOBJECTACCESS");
		}
		// isConnected is checked after the disposed test so it never reads Events on a disposed
		// reader.
		if (!this.isConnected()) {
			throw new InvalidUsageException("VersionInfo : ", "ERROR_READER_NOTCONNECTED");
		}
		return this.m_VersionInfo;
	}

	public void switchMode() {
		API3TransportWrapper.switchMode();
	}
}
