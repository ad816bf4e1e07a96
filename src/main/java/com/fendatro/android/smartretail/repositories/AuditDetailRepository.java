/*
 * Computes audit figures by comparing the quantity listed on each audit detail line with the
 * AuditEpc reads of the same audit header. The public queries build raw SQL for a chosen
 * GROUP_METHOD granularity: per detail line (SKU), per product model, or per model with color or
 * size. They pass it as a derived table to getGroups, getProductModels or getProducts, which sum
 * its q column per group, model or product and return the totals in insertion-ordered maps. The
 * pending, valid and surplus families let callers drill down from group to model to product. SQL
 * failures are printed and become 0, an empty collection or null instead of being thrown.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.Tenant;
import com.fendatro.android.smartretail.entities.AuditDetail;
import com.fendatro.android.smartretail.entities.AuditEpc;
import com.fendatro.android.smartretail.entities.Group;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.enumerators.GROUP_METHOD;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Works through the inherited dao, which is keyed by Long ids, as the QueryBuilder<AuditDetail,
 * Long> declarations show. Most methods bypass the query builder and run raw SQL that joins
 * AuditDetail with the AuditEpc, Product, ProductModel and Group tables by their quoted table
 * names.
 */
public class AuditDetailRepository extends GenericRepository<AuditDetail> {
	public AuditDetailRepository(Context context) {
		// Passing AuditDetail.class binds the inherited dao to the AuditDetail table, which every
		// query below reads.
		super(context, AuditDetail.class);
	}

	/**
	 * One row of a side-by-side comparison built by the getValidForAudit* methods. It is a
	 * non-static inner class, so each instance needs an enclosing repository and is only created
	 * inside this class.
	 */
	public class Quantities {
		/**
		 * Quantity listed for the key, clamped to at least 0 when it is filled in.
		 */
		public long total;
		/**
		 * Number of AuditEpc rows matched to the key, copied without clamping.
		 */
		public long read;
		/**
		 * Key of the row as text: a detail id or model id, or "model|color" and "model|size"
		 * pairs, so all four Quantities lists can be looked up with the same string type.
		 */
		public String id;
	}

	/**
	 * Sums the quantity of every detail line under the header, skipping lines whose quantity is
	 * zero or negative. For quantities 3, -1 and 2 the result is 5.
	 */
	public long getQuantityByAuditHeaderId(long auditHeaderId) {
		try {
			QueryBuilder<AuditDetail, Long> qb = dao.queryBuilder();
			qb
					.selectRaw("SUM(quantity)")
					.where()
					.eq("audit_header_id", auditHeaderId)
					.and()
					.gt("quantity", 0);
			// queryRawValue runs the rendered statement and reads the first column of the first
			// row as a long, here the SUM.
			return dao.queryRawValue(qb.prepareStatementString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reached only after a SQLException, so a caller receives 0 both for an audit with no
		// positive quantities and for a failed query.
		return 0;
	}

	/**
	 * Finds the id of the detail line in this audit that a read belongs to. Either the read is
	 * matched by its model, color and size through the detail's Product, or it is matched by its
	 * exact product id. With the first kind of match, any product variant sharing the three ids
	 * resolves to the same detail line.
	 */
	public long getIdByEpc(long auditHeaderId, AuditEpc auditEpc) {
		try {
			QueryBuilder<AuditDetail, Long> qb = dao.queryBuilder();

            // When CLIENT_ID is 1, the read is matched on the model, color and size it carries,
            // not on its product_id.
            if (Application.CLIENT_ID == 1) {
                String sql = "SELECT D.id FROM AuditDetail D " +
                        "INNER JOIN Product P ON D.product_id = P.id " +
                        "WHERE D.audit_header_id = " + auditHeaderId + " " +
                        "AND P.product_model_id = " + auditEpc.getProductModelId() + " " +
                        "AND P.color_id = " + auditEpc.getColorId() + " " +
                        "AND P.size_id = " + auditEpc.getSizeId();
                // queryRawValue returns the first column of the first matching row, so when
                // several details share the same model, color and size, only one of their ids
                // comes back.
                return dao.queryRawValue(sql);
            } else if (Tenant.hasUniqueProducts() && !Tenant.searchAuditByProduct()) {
                String sql = "SELECT D.id FROM AuditDetail D " +
                        "INNER JOIN Product P ON D.product_id = P.id " +
                        "WHERE D.audit_header_id = " + auditHeaderId + " " +
                        "AND P.product_model_id = " + auditEpc.getProductModelId() + " " +
                        "AND P.color_id = " + auditEpc.getColorId() + " " +
                        "AND P.size_id = " + auditEpc.getSizeId();
                return dao.queryRawValue(sql);
            } else {
                // Default path: the read must carry the exact product_id of a detail line in this
                // audit.
                qb
                        .selectRaw("id")
                        .where()
                        .eq("audit_header_id", auditHeaderId)
                        .and()
                        .eq("product_id", auditEpc.getProductId());
                return dao.queryRawValue(qb.prepareStatementString());
            }
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Returned only after a SQLException; callers get 0 instead of an exception.
		return 0;
	}

	/**
	 * One Quantities row per detail line: the line's quantity against the count of reads with the
	 * same model, size and color in this audit. The LEFT JOIN keeps lines with no reads, which get
	 * a count of 0. Reads are matched on those three columns, not on audit_detail_id. For example,
	 * a line with quantity 3 and two matching reads gives total 3 and read 2.
	 */
	public List<Quantities> getValidForAuditBySku(long auditHeaderId) {
		List<Quantities> result = new ArrayList<Quantities>();
		String sql =
				"SELECT D.id, D.quantity, COUNT(E.id) FROM \"AuditDetail\" D " +
						" INNER JOIN \"Product\" P ON D.product_id = P.id " +
						"LEFT JOIN \"AuditEpc\" E ON P.product_model_id = E.product_model_id AND P.size_id = E.size_id AND P.color_id = E.color_id AND D.audit_header_id = E.audit_header_id" +
						" WHERE D.audit_header_id = " + auditHeaderId + " " +
						"GROUP BY D.id, D.quantity";
		try {
			// The three DataType entries tell ORMLite to return each selected column as a Long in
			// the Object[] row.
			GenericRawResults<Object[]> data = dao.queryRaw(sql, new DataType[]{DataType.LONG, DataType.LONG, DataType.LONG});

			for (Object[] row : data) {
				Quantities quantities = new Quantities();
				quantities.id = String.valueOf(getLongValueOrEmpty(row, 0));
				// Negative detail quantities show as total 0, while read keeps its raw count. A
				// line with quantity -2 and one read therefore yields total 0 and read 1.
				quantities.total = Math.max(0, getLongValueOrEmpty(row, 1));
				quantities.read = getLongValueOrEmpty(row, 2);
				result.add(quantities);
			}
			// Releases the raw result cursor once every row has been copied into the list.
			data.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * One Quantities row per product model: the summed quantity of the model's detail lines
	 * against the count of this audit's reads carrying the same product_model_id. The correlated
	 * subquery joins Product on the outer detail's product_id, so its P names the model of the
	 * detail row being grouped. The id is the model id, e.g. "12".
	 */
	public List<Quantities> getValidForAuditByProductModel(long auditHeaderId) {
		List<Quantities> result = new ArrayList<Quantities>();
		String sql =
				"SELECT P.product_model_id, SUM(D.quantity),  (SELECT COUNT(E.id) FROM \"AuditEpc\" E  INNER JOIN \"Product\" P ON D.product_id = P.id " +
						"WHERE E.product_model_id = P.product_model_id AND E.audit_header_id = D.audit_header_id) FROM \"AuditDetail\" D  INNER JOIN \"Product\" P ON D.product_id = P.id " +
						"WHERE D.audit_header_id = " + auditHeaderId + " " +
						"GROUP BY P.product_model_id";
		try {
			// The result list stays empty if the query fails, since the catch only prints the
			// exception.
			GenericRawResults<Object[]> data = dao.queryRaw(sql, new DataType[]{DataType.LONG, DataType.LONG, DataType.LONG});
			for (Object[] row : data) {
				Quantities quantities = new Quantities();
				quantities.id = String.valueOf(getLongValueOrEmpty(row, 0));
				quantities.total = Math.max(0, getLongValueOrEmpty(row, 1));
				quantities.read = getLongValueOrEmpty(row, 2);
				result.add(quantities);
			}
			data.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same comparison as getValidForAuditByProductModel, but grouped by model and color. A read
	 * counts only when both its product_model_id and its color_id match.
	 */
	public List<Quantities> getValidForAuditByProductModelAndColor(long auditHeaderId) {
		List<Quantities> result = new ArrayList<Quantities>();
		String sql =
				"SELECT P.product_model_id,P.color_id, SUM(D.quantity),  (SELECT COUNT(E.id) FROM \"AuditEpc\" E  INNER JOIN \"Product\" P ON D.product_id = P.id " +
						"WHERE E.product_model_id = P.product_model_id AND E.color_id = P.color_id AND E.audit_header_id = D.audit_header_id) FROM \"AuditDetail\" D  INNER JOIN \"Product\" P ON D.product_id = P.id " +
						"WHERE D.audit_header_id = " + auditHeaderId + " " +
						"GROUP BY P.product_model_id,P.color_id";
		try {
			// Four Long columns this time: model id, color id, summed quantity, read count.
			GenericRawResults<Object[]> data = dao.queryRaw(sql, new DataType[]{DataType.LONG, DataType.LONG, DataType.LONG, DataType.LONG});
			for (Object[] row : data) {
				Quantities quantities = new Quantities();
				// Builds a composite key from model and color, e.g. model 12 and color 4 give
				// "12|4". The total and read columns therefore move to indexes 2 and 3.
				quantities.id = getLongValueOrEmpty(row, 0) + "|" + getLongValueOrEmpty(row, 1);
				quantities.total = Math.max(0, getLongValueOrEmpty(row, 2));
				quantities.read = getLongValueOrEmpty(row, 3);
				result.add(quantities);
			}
			data.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same comparison as the model-and-color variant, but grouped by model and size. A read counts
	 * only when its product_model_id and size_id match.
	 */
	public List<Quantities> getValidForAuditByProductModelAndSize(long auditHeaderId) {
		List<Quantities> result = new ArrayList<Quantities>();
		String sql =
				"SELECT P.product_model_id,P.size_id, SUM(D.quantity),  (SELECT COUNT(E.id) FROM \"AuditEpc\" E  INNER JOIN \"Product\" P ON D.product_id = P.id " +
						"WHERE E.product_model_id = P.product_model_id AND E.size_id = P.size_id AND E.audit_header_id = D.audit_header_id) FROM \"AuditDetail\" D  INNER JOIN \"Product\" P ON D.product_id = P.id " +
						"WHERE D.audit_header_id = " + auditHeaderId + " " +
						"GROUP BY P.product_model_id,P.size_id";
		try {
			GenericRawResults<Object[]> data = dao.queryRaw(sql, new DataType[]{DataType.LONG, DataType.LONG, DataType.LONG, DataType.LONG});
			for (Object[] row : data) {
				Quantities quantities = new Quantities();
				// Composite key of model and size, e.g. model 12 and size 3 give "12|3".
				quantities.id = getLongValueOrEmpty(row, 0) + "|" + getLongValueOrEmpty(row, 1);
				quantities.total = Math.max(0, getLongValueOrEmpty(row, 2));
				quantities.read = getLongValueOrEmpty(row, 3);
				result.add(quantities);
			}
			data.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Wraps any inner query that exposes a numeric column q and a group id column g. It sums q per
	 * group, attaches the Group's description and code, and orders the result by description and
	 * then code. Inner rows (q=2, g=5) and (q=3, g=5) become a single entry for group 5 with value
	 * 5. A null or empty filter adds no WHERE clause; otherwise the description or code must
	 * contain the filter text.
	 */
	private Map<Group, Long> getGroups(String sql, String filter) {
		sql = "SELECT SUM(T.q), T.g, G.description, G.code FROM (" + sql + ") T " +
				"INNER JOIN \"Group\" G ON T.g = G.id" +
				(filter == null || filter.isEmpty() ?
						"" :
						" WHERE G.description LIKE ? OR G.code LIKE ?") +
				" GROUP BY T.g, G.description, G.code " +
				"ORDER BY G.description, G.code";
		// The filter is bound as a query argument instead of being concatenated into the SQL
		String[] arguments = filter == null || filter.isEmpty() ?
				new String[0] :
				new String[]{"%" + filter + "%", "%" + filter + "%"};
		// LinkedHashMap keeps the ORDER BY sequence, so callers can iterate groups in the order
		// the query sorted them.
		Map<Group, Long> result = new LinkedHashMap<Group, Long>();
		try {
			// Columns are the summed q, the group id, the description and the code. The argument
			// array is empty when no filter placeholders were added, so the placeholder count and
			// the argument count match in both cases.
			GenericRawResults<Object[]> data = dao.queryRaw(sql, new DataType[]{DataType.LONG, DataType.LONG, DataType.STRING, DataType.STRING}, arguments);

			for (Object[] row : data) {
				// Each key is a freshly built Group that holds only the id, description and code
				// read from this query.
				Group group = new Group();
				group.setId((Long) row[1]);
				group.setDescription(((String) row[2]));
				group.setCode(((String) row[3]));
				// row[0] is SUM(T.q). Because the inner queries keep only positive q rows, or cap
				// q at the line quantity, these totals count items, not signed differences.
				result.put(group, ((Long) row[0]).longValue());
			}
			data.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same wrapping as getGroups, but the inner query must expose q and a product model id column
	 * p. It sums q per model and joins ProductModel for the description and code. Inner queries
	 * may carry extra leading columns, such as a detail id or a constant 0, which are ignored
	 * because only T.q and T.p are read.
	 */
	private Map<ProductModel, Long> getProductModels(String sql, String filter) {
		sql = "SELECT SUM(T.q), T.p, P.description, P.code FROM (" + sql + ") T " +
				"INNER JOIN \"ProductModel\" P ON T.p = P.id" +
				(filter == null || filter.isEmpty() ?
						"" :
						" WHERE P.description LIKE ? OR P.code LIKE ?") +
				" GROUP BY T.p, P.description, P.code " +
				"ORDER BY P.description, P.code";
		// The filter is bound as a query argument instead of being concatenated into the SQL
		String[] arguments = filter == null || filter.isEmpty() ?
				new String[0] :
				new String[]{"%" + filter + "%", "%" + filter + "%"};
		// Insertion order follows ORDER BY P.description, P.code.
		Map<ProductModel, Long> result = new LinkedHashMap<ProductModel, Long>();
		try {
			// The first two columns are Long (summed q, model id) and the last two are String
			// (description, code).
			GenericRawResults<Object[]> data = dao.queryRaw(sql, new DataType[]{DataType.LONG, DataType.LONG, DataType.STRING, DataType.STRING}, arguments);
			for (Object[] row : data) {
				// Keys are new ProductModel objects that hold only id, description and code.
				ProductModel productModel = new ProductModel();
				productModel.setId((Long) row[1]);
				productModel.setDescription((String) row[2]);
				productModel.setCode((String) row[3]);
				result.put(productModel, ((Long) row[0]).longValue());
			}
			data.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sums q over an inner query that exposes p, c, s and pc columns (model id, color id, size id,
	 * product code). Each distinct combination becomes one Product key that holds only those four
	 * values. There is no filter and no ORDER BY, so the map follows the order in which the
	 * database returns the groups.
	 */
	private Map<Product, Long> getProducts(String sql) {
		sql = "SELECT SUM(T.q), T.p, T.c, T.s, T.pc FROM (" + sql + ") T " +
				"GROUP BY T.p, T.c, T.s, T.pc";
		Map<Product, Long> result = new LinkedHashMap<Product, Long>();
		try {
			// The first four columns come back as Long and the product code as String.
			GenericRawResults<Object[]> data = dao.queryRaw(sql, new DataType[]{DataType.LONG, DataType.LONG, DataType.LONG, DataType.LONG, DataType.STRING});
			for (Object[] row : data) {
				Product product = new Product();
				product.setProductModelId((Long) row[1]);
				product.setColorId((Long) row[2]);
				product.setSizeId((Long) row[3]);
				// If a product code comes back null, toString throws inside the loop. The catch
				// then returns only the entries collected so far.
				product.setCode(row[4].toString());
				// The value is the summed q for that model, color, size and code combination.
				result.put(product, ((Long) row[0]).longValue());
			}
			data.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Pending quantity per group: a line's quantity minus its reads, keeping only positive
	 * remainders so that fully read or over-read items add nothing. Passing a null groupMethod
	 * throws a NullPointerException at the switch. A value with no case here leaves sql empty, and
	 * getGroups then fails on the malformed SQL and returns an empty map.
	 */
	public Map<Group, Long> getPendingGroupsForAudit(long auditHeaderId, String filter, GROUP_METHOD groupMethod) {
		String sql = "";
		switch (groupMethod) {
			case SKU:
				// SKU counts the reads linked to each line through audit_detail_id. A line with
				// quantity 5 and 2 linked reads contributes q=3 to its model's group. The HAVING
				// clause drops lines with a remainder of 0 or less.
				sql =
						"SELECT D.quantity - COUNT(E.epc) q, PM.group_id g " +
								"FROM \"AuditDetail\" D " +
								"LEFT JOIN \"AuditEpc\" E ON D.id = E.audit_detail_id " +
								"LEFT JOIN \"Product\" P ON D.product_id = P.id " +
								"LEFT JOIN \"ProductModel\" PM ON P.product_model_id = PM.id " +
								"WHERE D.audit_header_id = " + auditHeaderId + " " +
								"GROUP BY D.id, D.quantity, PM.group_id " +
								"HAVING D.quantity - COUNT(E.epc) > 0";
				break;
			// Per product model, the reads are counted by model among this audit's AuditEpc reads,
			// and the subtraction is done on the model total. The outer WHERE keeps positive
			// remainders only.
			case PRODUCT_MODEL:
				sql =
						"SELECT * FROM ( "
								+ "SELECT SUM(D.quantity) -  (SELECT COUNT(E.epc) FROM \"AuditEpc\" E INNER JOIN \"Product\" P ON D.product_id = P.id WHERE P.product_model_id = E.product_model_id AND E.audit_header_id = D.audit_header_id) q, "
								+ " PM.group_id g "
								+ "FROM \"AuditDetail\" D "
								+ "LEFT JOIN \"Product\" P ON D.product_id = P.id "
								+ "LEFT JOIN \"ProductModel\" PM ON P.product_model_id = PM.id "
								+ "WHERE D.audit_header_id = " + auditHeaderId + " "
								+ "GROUP BY PM.id, PM.group_id "
								+ ") T WHERE T.q > 0";
				break;
			// Reads are counted per model and color among this audit's reads, not through
			// audit_detail_id. For example, model 7 in color 2 with a summed quantity of 4 and 1
			// read contributes 3 to the group. Colors with no remainder are removed by the outer
			// WHERE.
			case PRODUCT_MODEL_AND_COLOR:
				sql =
						"SELECT * FROM ( "
								+ "SELECT SUM(D.quantity) -  (SELECT COUNT(E.epc) FROM \"AuditEpc\" E INNER JOIN \"Product\" P ON D.product_id = P.id WHERE P.product_model_id = E.product_model_id AND P.color_id = E.color_id AND E.audit_header_id = D.audit_header_id) q, "
								+ " PM.group_id g "
								+ "FROM \"AuditDetail\" D "
								+ "LEFT JOIN \"Product\" P ON D.product_id = P.id "
								+ "LEFT JOIN \"ProductModel\" PM ON P.product_model_id = PM.id "
								+ "WHERE D.audit_header_id = " + auditHeaderId + " "
								+ "GROUP BY PM.id, PM.group_id, P.color_id "
								+ ") T WHERE T.q > 0";
				break;
			// Same as the color case, with size_id as the second grouping and matching column.
			case PRODUCT_MODEL_AND_SIZE:
				sql =
						"SELECT * FROM ( "
								+ "SELECT SUM(D.quantity) -  (SELECT COUNT(E.epc) FROM \"AuditEpc\" E INNER JOIN \"Product\" P ON D.product_id = P.id WHERE P.product_model_id = E.product_model_id AND P.size_id = E.size_id AND E.audit_header_id = D.audit_header_id) q, "
								+ " PM.group_id g "
								+ "FROM \"AuditDetail\" D "
								+ "LEFT JOIN \"Product\" P ON D.product_id = P.id "
								+ "LEFT JOIN \"ProductModel\" PM ON P.product_model_id = PM.id "
								+ "WHERE D.audit_header_id = " + auditHeaderId + " "
								+ "GROUP BY PM.id, PM.group_id, P.size_id "
								+ ") T WHERE T.q > 0";
				break;
		}
		// The inner query's q and g columns are summed per group, and the optional description or
		// code filter is applied.
		return getGroups(sql, filter);
	}

	/**
	 * Pending quantities for the models of a single group, computed the same way as
	 * getPendingGroupsForAudit but restricted by PM.group_id. The inner rows carry p, the model
	 * id, so getProductModels adds up the colors or sizes of one model. For example, remainders of
	 * 2 and 1 in two colors give that model 3.
	 */
	public Map<ProductModel, Long> getPendingProductModelsForAuditAndGroup(long auditHeaderId, long groupId, String filter, GROUP_METHOD groupMethod) {
		String sql = "";
		switch (groupMethod) {
			case SKU:
				// The leading D.id keeps one row per detail line. getProductModels ignores it
				// because it reads only q and p.
				sql =
						"SELECT D.id, D.quantity - COUNT(E.epc) q, P.product_model_id p " +
								"FROM \"AuditDetail\" D " +
								"LEFT JOIN \"AuditEpc\" E ON D.id = E.audit_detail_id " +
								"LEFT JOIN \"Product\" P ON D.product_id = P.id " +
								"LEFT JOIN \"ProductModel\" PM ON P.product_model_id = PM.id " +
								"WHERE PM.group_id = " + groupId + " AND D.audit_header_id = " + auditHeaderId + " " +
								"GROUP BY D.id, D.quantity, P.product_model_id " +
								"HAVING D.quantity - COUNT(E.epc) > 0";
				break;
			case PRODUCT_MODEL:
				// The constant 0 fills the first column so that every case presents the same
				// column layout.
				sql =
						"SELECT * FROM ( "
								+ "SELECT 0, SUM(D.quantity) -  (SELECT COUNT(E.epc) FROM \"AuditEpc\" E INNER JOIN \"Product\" P ON D.product_id = P.id WHERE P.product_model_id = E.product_model_id AND E.audit_header_id = D.audit_header_id) q, "
								+ "P.product_model_id p "
								+ "FROM \"AuditDetail\" D "
								+ "LEFT JOIN \"Product\" P ON D.product_id = P.id "
								+ "LEFT JOIN \"ProductModel\" PM ON P.product_model_id = PM.id "
								+ "WHERE PM.group_id = " + groupId + " AND D.audit_header_id = " + auditHeaderId + " "
								+ "GROUP BY P.product_model_id "
								+ ") T WHERE T.q > 0";
				break;
			case PRODUCT_MODEL_AND_COLOR:
				sql =
						"SELECT * FROM ( "
								+ "SELECT 0, SUM(D.quantity) -  (SELECT COUNT(E.epc) FROM \"AuditEpc\" E INNER JOIN \"Product\" P ON D.product_id = P.id WHERE P.product_model_id = E.product_model_id AND P.color_id = E.color_id AND E.audit_header_id = D.audit_header_id) q, "
								+ "P.product_model_id p "
								+ "FROM \"AuditDetail\" D "
								+ "LEFT JOIN \"Product\" P ON D.product_id = P.id "
								+ "LEFT JOIN \"ProductModel\" PM ON P.product_model_id = PM.id "
								+ "WHERE PM.group_id = " + groupId + " AND D.audit_header_id = " + auditHeaderId + " "
								+ "GROUP BY P.product_model_id, P.color_id "
								+ ") T WHERE T.q > 0";
				break;
			case PRODUCT_MODEL_AND_SIZE:
				// In this variant the subquery joins no Product of its own, so P refers to the
				// outer row's product. Reads are matched on that product's model and size.
				sql =
						"SELECT * FROM ( "
								+ "SELECT 0, SUM(D.quantity) -  (SELECT COUNT(E.epc) FROM \"AuditEpc\" E WHERE P.product_model_id = E.product_model_id AND P.size_id = E.size_id AND E.audit_header_id = D.audit_header_id) q, "
								+ "P.product_model_id p "
								+ "FROM \"AuditDetail\" D "
								+ "LEFT JOIN \"Product\" P ON D.product_id = P.id "
								+ "LEFT JOIN \"ProductModel\" PM ON P.product_model_id = PM.id "
								+ "WHERE PM.group_id = " + groupId + " AND D.audit_header_id = " + auditHeaderId + " "
								+ "GROUP BY P.product_model_id, P.size_id "
								+ ") T WHERE T.q > 0";
				break;
		}
		// An empty or failing inner query yields an empty map, because getProductModels catches
		// the exception.
		return getProductModels(sql, filter);
	}

	/**
	 * Pending quantity per product within one model: each detail line's quantity minus the reads
	 * linked to it by audit_detail_id, keeping positive remainders only. getProducts then sums
	 * rows that share the same model, color, size and code. Two lines for the same product with
	 * remainders 1 and 2 therefore show as 3.
	 */
	public Map<Product, Long> getPendingProductsForAuditAndProductModel(long auditHeaderId, long productModelId) {
		String sql =
				"SELECT D.id, D.quantity - COUNT(E.epc) q, P.product_model_id p, P.color_id c, P.size_id s, P.code pc "
						+ "FROM \"AuditDetail\" D "
						+ "LEFT JOIN \"AuditEpc\" E ON D.id = E.audit_detail_id "
						+ "LEFT JOIN \"Product\" P ON D.product_id = P.id "
						+ "WHERE P.product_model_id = " + productModelId + " AND D.audit_header_id = " + auditHeaderId + " "
						+ "GROUP BY D.id, D.quantity, P.product_model_id, P.color_id, P.size_id, P.code "
						+ "HAVING D.quantity - COUNT(E.epc) > 0";
		// getProducts needs the p, c, s and pc aliases defined in the select list above.
		return getProducts(sql);
	}

	/**
	 * Valid quantity per group: reads counted up to, but not beyond, each item's quantity. No
	 * groupMethod case keeps a row with a count of 0: the SKU joins are inner, so lines with no
	 * reads add nothing, and the model cases drop them with the outer WHERE.
	 */
	public Map<Group, Long> getValidGroupsForAudit(long auditHeaderId, String filter, GROUP_METHOD groupMethod) {
		String sql = "";
		switch (groupMethod) {
			case SKU:
				// The first half covers under-read lines and contributes their read count. The
				// second half covers fully read or over-read lines and contributes the line's
				// quantity. A line with quantity 5 and 3 reads adds 3, and one with 7 reads adds
				// 5. UNION ALL keeps both halves even when they produce equal rows, so the outer
				// SUM counts each of them.
				sql = "SELECT COUNT(E.epc) q, PM.group_id g "
						+ "FROM \"AuditDetail\" D "
						+ "INNER JOIN \"AuditEpc\" E ON D.id = E.audit_detail_id "
						+ "LEFT JOIN \"Product\" P ON D.product_id = P.id "
						+ "LEFT JOIN \"ProductModel\" PM ON P.product_model_id = PM.id "
						+ "WHERE D.audit_header_id = " + auditHeaderId + " "
						+ "GROUP BY D.id, D.quantity, PM.group_id "
						+ "HAVING COUNT(E.epc) < D.quantity "
						+ "UNION ALL "
						+ "SELECT D.quantity q, PM.group_id g "
						+ "FROM \"AuditDetail\" D "
						+ "INNER JOIN \"AuditEpc\" E ON D.id = E.audit_detail_id "
						+ "LEFT JOIN \"Product\" P ON D.product_id = P.id "
						+ "LEFT JOIN \"ProductModel\" PM ON P.product_model_id = PM.id "
						+ "WHERE D.audit_header_id = " + auditHeaderId + " "
						+ "GROUP BY D.id, D.quantity, PM.group_id "
						+ "HAVING COUNT(E.epc) >= D.quantity";
				break;
			case PRODUCT_MODEL:
				// The CASE keeps the smaller of the model's read count (q) and its summed quantity
				// (maxq). With 8 reads against a quantity of 6 the group gets 6, and with 4 reads
				// it gets 4.
				sql = "SELECT CASE WHEN T.q < T.maxq THEN T.q ELSE T.maxq END q, T.g FROM ( "
						+ "SELECT SUM(D.quantity) maxq, (SELECT COUNT(E.epc) FROM \"AuditEpc\" E INNER JOIN \"Product\" P ON D.product_id = P.id WHERE P.product_model_id = E.product_model_id AND E.audit_header_id = D.audit_header_id) q, PM.group_id g "
						+ "FROM \"AuditDetail\" D "
						+ "LEFT JOIN \"Product\" P ON D.product_id = P.id "
						+ "LEFT JOIN \"ProductModel\" PM ON P.product_model_id = PM.id "
						+ "WHERE D.audit_header_id = " + auditHeaderId + " "
						+ "GROUP BY D.product_model_id, PM.group_id "
						+ ") T WHERE T.q > 0";
				break;
			case PRODUCT_MODEL_AND_COLOR:
				// Same capping, with reads and quantities compared per model and color.
				sql = "SELECT CASE WHEN T.q < T.maxq THEN T.q ELSE T.maxq END q, T.g FROM ( "
						+ "SELECT SUM(D.quantity) maxq, (SELECT COUNT(E.epc) FROM \"AuditEpc\" E INNER JOIN \"Product\" P ON D.product_id = P.id WHERE P.product_model_id = E.product_model_id AND P.color_id = E.color_id AND E.audit_header_id = D.audit_header_id) q, PM.group_id g "
						+ "FROM \"AuditDetail\" D "
						+ "LEFT JOIN \"Product\" P ON D.product_id = P.id "
						+ "LEFT JOIN \"ProductModel\" PM ON P.product_model_id = PM.id "
						+ "WHERE D.audit_header_id = " + auditHeaderId + " "
						+ "GROUP BY P.product_model_id, PM.group_id, P.color_id "
						+ ") T WHERE T.q > 0";
				break;
			case PRODUCT_MODEL_AND_SIZE:
				// Same capping, with reads and quantities compared per model and size.
				sql = "SELECT CASE WHEN T.q < T.maxq THEN T.q ELSE T.maxq END q, T.g FROM ( "
						+ "SELECT SUM(D.quantity) maxq, (SELECT COUNT(E.epc) FROM \"AuditEpc\" E INNER JOIN \"Product\" P ON D.product_id = P.id WHERE P.product_model_id = E.product_model_id AND P.size_id = E.size_id AND E.audit_header_id = D.audit_header_id) q, PM.group_id g "
						+ "FROM \"AuditDetail\" D "
						+ "LEFT JOIN \"Product\" P ON D.product_id = P.id "
						+ "LEFT JOIN \"ProductModel\" PM ON P.product_model_id = PM.id "
						+ "WHERE D.audit_header_id = " + auditHeaderId + " "
						+ "GROUP BY P.product_model_id, PM.group_id, P.size_id "
						+ ") T WHERE T.q > 0";
				break;
		}
		// Capped values for several models or variants in the same group add up to that group's
		// total.
		return getGroups(sql, filter);
	}

	/**
	 * Valid quantities for the models of one group: reads capped at each item's quantity, as in
	 * getValidGroupsForAudit, restricted by PM.group_id and keyed by model id p.
	 */
	public Map<ProductModel, Long> getValidProductModelsForAuditAndGroup(long auditHeaderId, long groupId, String filter, GROUP_METHOD groupMethod) {
		String sql = "";
		switch (groupMethod) {
			case SKU:
				// The two-half SKU union splits lines into under-read ones, which add their read
				// count, and fully read ones, which add their quantity. PM.id serves as p.
				sql = "SELECT D.id, COUNT(E.epc) q, PM.id p "
						+ "FROM \"AuditDetail\" D "
						+ "INNER JOIN \"AuditEpc\" E ON D.id = E.audit_detail_id "
						+ "LEFT JOIN \"Product\" P ON D.product_id = P.id "
						+ "LEFT JOIN \"ProductModel\" PM ON P.product_model_id = PM.id "
						+ "WHERE PM.group_id = " + groupId + "  AND D.audit_header_id = " + auditHeaderId + " "
						+ "GROUP BY D.id, D.quantity, PM.id "
						+ "HAVING COUNT(E.epc) < D.quantity "
						+ "UNION ALL "
						+ "SELECT D.id, D.quantity q, PM.id p "
						+ "FROM \"AuditDetail\" D "
						+ "INNER JOIN \"AuditEpc\" E ON D.id = E.audit_detail_id "
						+ "LEFT JOIN \"Product\" P ON D.product_id = P.id "
						+ "LEFT JOIN \"ProductModel\" PM ON P.product_model_id = PM.id "
						+ "WHERE PM.group_id = " + groupId + " AND D.audit_header_id = " + auditHeaderId + " "
						+ "GROUP BY D.id, D.quantity, PM.id "
						+ "HAVING COUNT(E.epc) >= D.quantity";
				break;
			case PRODUCT_MODEL:
				// Here the joins to Product and ProductModel are inner, and the subquery counts
				// E.id, not E.epc. The result is still the smaller of the reads and the summed
				// quantity for each model.
				sql = "SELECT CASE WHEN T.q < T.maxq THEN T.q ELSE T.maxq END q, T.p FROM ( "
						+ "SELECT SUM(D.quantity) maxq,  (SELECT COUNT(E.id)  FROM \"AuditEpc\" E  INNER JOIN \"Product\" P ON D.product_id = P.id WHERE E.product_model_id = P.product_model_id AND E.audit_header_id = D.audit_header_id) q,  P.product_model_id p  "
						+ "FROM \"AuditDetail\" D  INNER JOIN \"Product\" P ON D.product_id = P.id INNER JOIN \"ProductModel\" PM ON P.product_model_id = PM.id "
						+ "WHERE PM.group_id = " + groupId + " AND D.audit_header_id = " + auditHeaderId + " "
						+ "GROUP BY P.product_model_id ) T  WHERE T.q > 0";
				break;
			case PRODUCT_MODEL_AND_COLOR:
				// Capping is applied per model and color, and getProductModels then adds the
				// colors of one model together.
				sql = "SELECT CASE WHEN T.q < T.maxq THEN T.q ELSE T.maxq END q, T.p FROM ( "
						+ "SELECT SUM(D.quantity) maxq, (SELECT COUNT(E.epc) FROM \"AuditEpc\" E INNER JOIN \"Product\" P ON D.product_id = P.id WHERE P.product_model_id = E.product_model_id AND P.color_id = E.color_id AND E.audit_header_id = D.audit_header_id) q, P.product_model_id p "
						+ "FROM \"AuditDetail\" D "
						+ "LEFT JOIN \"Product\" P ON D.product_id = P.id "
						+ "LEFT JOIN \"ProductModel\" PM ON P.product_model_id = PM.id "
						+ "WHERE PM.group_id = " + groupId + " AND D.audit_header_id = " + auditHeaderId + " "
						+ "GROUP BY P.product_model_id, P.color_id ) T WHERE T.q > 0";
				break;
			case PRODUCT_MODEL_AND_SIZE:
				// Capping is applied per model and size, and getProductModels then adds the sizes
				// of one model together.
				sql = "SELECT CASE WHEN T.q < T.maxq THEN T.q ELSE T.maxq END q, T.p FROM ( "
						+ "SELECT SUM(D.quantity) maxq, (SELECT COUNT(E.epc) FROM \"AuditEpc\" E  INNER JOIN \"Product\" P ON D.product_id = P.id WHERE P.product_model_id = E.product_model_id AND P.size_id = E.size_id AND E.audit_header_id = D.audit_header_id) q, P.product_model_id p "
						+ "FROM \"AuditDetail\" D "
						+ "LEFT JOIN \"Product\" P ON D.product_id = P.id "
						+ "LEFT JOIN \"ProductModel\" PM ON P.product_model_id = PM.id "
						+ "WHERE PM.group_id = " + groupId + " AND D.audit_header_id = " + auditHeaderId + " "
						+ "GROUP BY P.product_model_id, P.size_id ) T WHERE T.q > 0";
				break;
		}
		return getProductModels(sql, filter);
	}

	/**
	 * Valid quantity per product of one model: for each detail line, the linked reads capped at
	 * the line's quantity. getProducts merges lines that share the same model, color, size and
	 * code. A line with quantity 2 and 5 reads adds 2.
	 */
	public Map<Product, Long> getValidProductsForAuditAndProductModel(long auditHeaderId, long productModelId) {
		String sql = "SELECT D.id, COUNT(E.epc) q, P.product_model_id p, P.color_id c, P.size_id s, P.code pc "
				+ "FROM \"AuditDetail\" D "
				+ "INNER JOIN \"AuditEpc\" E ON D.id = E.audit_detail_id "
				+ "INNER JOIN \"Product\" P ON D.product_id = P.id "
				+ "WHERE P.product_model_id = " + productModelId + " AND D.audit_header_id = " + auditHeaderId + " "
				+ "GROUP BY D.id, D.quantity, P.product_model_id, P.color_id, P.size_id, P.code "
				+ "HAVING COUNT(E.epc) < D.quantity "
				+ "UNION ALL "
				+ "SELECT D.id, D.quantity q, P.product_model_id p, P.color_id c, P.size_id s, P.code pc "
				+ "FROM \"AuditDetail\" D "
				+ "INNER JOIN \"AuditEpc\" E ON D.id = E.audit_detail_id "
				+ "INNER JOIN \"Product\" P ON D.product_id = P.id "
				+ "WHERE P.product_model_id = " + productModelId + " AND D.audit_header_id = " + auditHeaderId + " "
				+ "GROUP BY D.id, D.quantity, P.product_model_id, P.color_id, P.size_id, P.code "
				+ "HAVING COUNT(E.epc) >= D.quantity";
		// Because the joins are inner, only lines with at least one linked read appear in the map.
		return getProducts(sql);
	}

	/**
	 * Surplus per group, meaning reads beyond the listed quantity. It also counts reads linked to
	 * no detail line (audit_detail_id = 0) when their model has is_rfid = 1.
	 */
	public Map<Group, Long> getSurplusGroupsForAudit(long auditHeaderId, String filter, GROUP_METHOD groupMethod) {
		String sql = "";
		switch (groupMethod) {
			case SKU:
				// First half: reads linked to a line beyond its quantity, so a line with quantity
				// 2 and 5 reads gives 3. Second half: unlinked reads per group. The group is taken
				// from the read's own product_model_id, since such reads have no detail line.
				sql = "SELECT COUNT(E.epc) - D.quantity q, PM.group_id g "
						+ "FROM \"AuditDetail\" D "
						+ "INNER JOIN \"AuditEpc\" E ON D.id = E.audit_detail_id "
						+ "INNER JOIN \"ProductModel\" PM ON E.product_model_id = PM.id "
						+ "WHERE D.audit_header_id = " + auditHeaderId + " "
						+ "GROUP BY D.id, D.quantity, PM.group_id "
						+ "HAVING COUNT(E.epc) - D.quantity > 0 "
						+ "UNION ALL "
						+ "SELECT COUNT(E.epc), PM.group_id g "
						+ "FROM \"AuditEpc\" E "
						+ "INNER JOIN \"ProductModel\" PM ON E.product_model_id = PM.id "
						+ "WHERE E.audit_detail_id = 0 AND E.audit_header_id = " + auditHeaderId + " AND PM.is_rfid = 1 "
						+ "GROUP BY PM.group_id";
				break;
			case PRODUCT_MODEL:
				// The first half subtracts each model's summed quantity from the count of its
				// reads and leaves negative rows for the outer WHERE to remove. The NOT EXISTS
				// limits the unlinked half to models with no detail line in this audit, so a read
				// is not counted in both halves.
				sql =
						"SELECT * FROM ( "
								+ "SELECT (SELECT COUNT(E.epc) FROM \"AuditEpc\" E INNER JOIN Product P ON D.product_id = P.id WHERE P.product_model_id = E.product_model_id AND E.audit_header_id = D.audit_header_id) -  SUM(D.quantity) q, PM.group_id g "
								+ "FROM \"AuditDetail\" D INNER JOIN Product P ON D.product_id = P.id "
								+ "INNER JOIN ProductModel PM ON P.product_model_id = PM.id "
								+ "WHERE D.audit_header_id = " + auditHeaderId + " "
								+ "GROUP BY P.product_model_id, PM.group_id "
								+ "UNION ALL "
								+ "SELECT COUNT(E.epc) q, PM.group_id g FROM \"AuditEpc\" E INNER JOIN \"ProductModel\" PM ON E.product_model_id = PM.id "
								+ "WHERE E.audit_header_id = " + auditHeaderId + " AND E.audit_detail_id = 0 AND PM.is_rfid = 1 "
								+ "AND NOT EXISTS(SELECT 1 FROM \"AuditDetail\" A  LEFT JOIN Product P ON A.product_id = P.id LEFT JOIN ProductModel PM ON P.product_model_id = PM.id WHERE PM.id = E.product_model_id AND A.audit_header_id = E.audit_header_id) "
								+ "GROUP BY PM.group_id "
								+ ") T where q > 0";
				break;
			case PRODUCT_MODEL_AND_COLOR:
				// Per model and color. Unlinked reads add to the surplus only when the audit has
				// no detail line with the same model and color.
				sql =
						"SELECT * FROM ( "
								+ "SELECT (SELECT COUNT(E.epc) FROM \"AuditEpc\" E INNER JOIN Product P ON D.product_id = P.id WHERE P.product_model_id = E.product_model_id AND P.color_id = E.color_id AND E.audit_header_id = D.audit_header_id) -  SUM(D.quantity) q, PM.group_id g "
								+ "FROM \"AuditDetail\" D INNER JOIN Product P ON D.product_id = P.id "
								+ "INNER JOIN ProductModel PM ON P.product_model_id = PM.id "
								+ "WHERE D.audit_header_id = " + auditHeaderId + " "
								+ "GROUP BY P.product_model_id, PM.group_id,  P.color_id "
								+ "UNION ALL "
								+ "SELECT COUNT(E.epc) q, PM.group_id g FROM \"AuditEpc\" E INNER JOIN \"ProductModel\" PM ON E.product_model_id = PM.id "
								+ "WHERE E.audit_header_id = " + auditHeaderId + " AND E.audit_detail_id = 0 AND PM.is_rfid = 1 "
								+ "AND NOT EXISTS(SELECT 1 FROM \"AuditDetail\" A  LEFT JOIN Product P ON A.product_id = P.id LEFT JOIN ProductModel PM ON P.product_model_id = PM.id WHERE PM.id = E.product_model_id AND P.color_id = E.color_id AND A.audit_header_id = E.audit_header_id) "
								+ "GROUP BY PM.group_id "
								+ ") T where q > 0";
				break;
			case PRODUCT_MODEL_AND_SIZE:
				// Per model and size. Unlinked reads add to the surplus only when the audit has no
				// detail line with the same model and size.
				sql =
						"SELECT * FROM ( "
								+ "SELECT (SELECT COUNT(E.epc) FROM \"AuditEpc\" E INNER JOIN Product P ON D.product_id = P.id WHERE P.product_model_id = E.product_model_id AND P.size_id = E.size_id AND E.audit_header_id = D.audit_header_id) -  SUM(D.quantity) q, PM.group_id g "
								+ "FROM \"AuditDetail\" D INNER JOIN Product P ON D.product_id = P.id "
								+ "INNER JOIN ProductModel PM ON P.product_model_id = PM.id "
								+ "WHERE D.audit_header_id = " + auditHeaderId + " "
								+ "GROUP BY P.product_model_id, PM.group_id,  P.size_id "
								+ "UNION ALL "
								+ "SELECT COUNT(E.epc) q, PM.group_id g FROM \"AuditEpc\" E INNER JOIN \"ProductModel\" PM ON E.product_model_id = PM.id "
								+ "WHERE E.audit_header_id = " + auditHeaderId + " AND E.audit_detail_id = 0 AND PM.is_rfid = 1 "
								+ "AND NOT EXISTS(SELECT 1 FROM \"AuditDetail\" A  LEFT JOIN Product P ON A.product_id = P.id LEFT JOIN ProductModel PM ON P.product_model_id = PM.id WHERE PM.id = E.product_model_id AND P.size_id = E.size_id AND A.audit_header_id = E.audit_header_id) "
								+ "GROUP BY PM.group_id "
								+ ") T where q > 0";
				break;
		}
		// A group with surplus from both halves gets their sum.
		return getGroups(sql, filter);
	}

	/**
	 * Surplus per model within one group: reads beyond each item's quantity, plus reads with no
	 * detail line whose model belongs to the group. The rows are keyed by model id p.
	 */
	public Map<ProductModel, Long> getSurplusProductModelsForAuditAndGroup(long auditHeaderId, long groupId, String filter, GROUP_METHOD groupMethod) {
		String sql = "";
		switch (groupMethod) {
			case SKU:
				// The second half selects a constant 0 in place of D.id so that both halves of the
				// UNION ALL have three matching columns.
				sql = "SELECT D.id, COUNT(E.epc) - D.quantity q, PM.id p "
						+ "FROM \"AuditDetail\" D "
						+ "INNER JOIN \"AuditEpc\" E ON D.id = E.audit_detail_id "
						+ "INNER JOIN \"ProductModel\" PM ON E.product_model_id = PM.id "
						+ "WHERE PM.group_id = " + groupId + " AND D.audit_header_id = " + auditHeaderId + " "
						+ "GROUP BY D.id, D.quantity, PM.id "
						+ "HAVING COUNT(E.epc) - D.quantity > 0 "
						+ "UNION ALL "
						+ "SELECT 0, COUNT(E.epc), E.product_model_id p "
						+ "FROM \"AuditEpc\" E "
						+ "INNER JOIN \"ProductModel\" PM ON E.product_model_id = PM.id "
						+ "WHERE E.audit_detail_id = 0 AND PM.group_id = " + groupId + " AND E.audit_header_id = " + auditHeaderId + " AND PM.is_rfid = 1 "
						+ "GROUP BY E.product_model_id";
				break;
			case PRODUCT_MODEL:
				// The first half yields reads minus summed quantity for each model that has detail
				// lines. The second half counts unlinked reads of models absent from this audit's
				// details. Negative values are dropped by the outer WHERE.
				sql =
						"SELECT * FROM ("
								+ "    SELECT ("
								+ "        SELECT COUNT(E.epc) "
								+ "        FROM AuditEpc E "
								+ "        INNER JOIN Product P ON D.product_id = P.id"
								+ "        WHERE P.product_model_id = E.product_model_id AND E.audit_header_id = D.audit_header_id"
								+ "    ) - SUM(D.quantity) AS q, "
								+ "    PM.id AS p "
								+ "    FROM AuditDetail D "
								+ "    INNER JOIN Product P ON D.product_id = P.id"
								+ "    INNER JOIN ProductModel PM ON P.product_model_id = PM.id"
								+ "    WHERE PM.group_id = " + groupId + " AND D.audit_header_id = " + auditHeaderId
								+ "    GROUP BY P.product_model_id"
								+ "    UNION ALL "
								+ "    SELECT COUNT(E.epc) AS q, E.product_model_id AS p "
								+ "    FROM AuditEpc E "
								+ "    INNER JOIN ProductModel PM ON E.product_model_id = PM.id"
								+ "    WHERE E.audit_detail_id = 0 AND PM.group_id = " + groupId + " AND E.audit_header_id = " + auditHeaderId
								+ "    AND NOT EXISTS ("
								+ "        SELECT 1 "
								+ "        FROM AuditDetail A "
								+ "        INNER JOIN Product P ON A.product_id = P.id"
								+ "        INNER JOIN ProductModel PM ON P.product_model_id = PM.id"
								+ "        WHERE P.product_model_id = E.product_model_id AND A.audit_header_id = E.audit_header_id"
								+ "    )"
								+ "    GROUP BY PM.id"
								+ ") T WHERE q > 0";
				break;
			case PRODUCT_MODEL_AND_COLOR:
				// Reads minus quantity per model and color, plus unlinked reads for model and
				// color pairs that no detail line covers. getProductModels then sums them per
				// model.
				sql =
						"SELECT * FROM ( "
								+ "SELECT (SELECT COUNT(E.epc) FROM \"AuditEpc\" E INNER JOIN \"Product\" P ON D.product_id = P.id WHERE P.product_model_id = E.product_model_id AND P.color_id = E.color_id AND E.audit_header_id = D.audit_header_id) -  SUM(D.quantity) q, PM.id p "
								+ "FROM \"AuditDetail\" D INNER JOIN \"Product\" P ON D.product_id = P.id "
								+ "INNER JOIN \"ProductModel\" PM ON P.product_model_id = PM.id "
								+ "WHERE PM.group_id = " + groupId + " AND D.audit_header_id = " + auditHeaderId + " "
								+ "GROUP BY P.product_model_id,P.color_id "
								+ "UNION ALL "
								+ "SELECT COUNT(E.epc) q, E.product_model_id p FROM \"AuditEpc\" E INNER JOIN \"ProductModel\" PM ON E.product_model_id = PM.id "
								+ "WHERE E.audit_detail_id = 0 AND PM.group_id = " + groupId + " AND E.audit_header_id = " + auditHeaderId + " "
								+ "AND NOT EXISTS(SELECT 1 FROM \"AuditDetail\" A INNER JOIN \"Product\" P ON A.product_id = P.id INNER JOIN \"ProductModel\" PM ON P.product_model_id = PM.id WHERE P.product_model_id = E.product_model_id AND P.color_id = E.color_id AND A.audit_header_id = E.audit_header_id) "
								+ "GROUP BY PM.id "
								+ ") T where q > 0";
				break;
			case PRODUCT_MODEL_AND_SIZE:
				// Reads minus quantity per model and size, plus unlinked reads for model and size
				// pairs that no detail line covers. getProductModels then sums them per model.
				sql =
						"SELECT * FROM ( "
								+ "SELECT (SELECT COUNT(E.epc) FROM \"AuditEpc\" E INNER JOIN Product P ON D.product_id = P.id WHERE P.product_model_id = E.product_model_id AND P.size_id = E.size_id AND E.audit_header_id = D.audit_header_id) -  SUM(D.quantity) q, PM.id p "
								+ "FROM \"AuditDetail\" D INNER JOIN \"Product\" P ON D.product_id = P.id "
								+ "INNER JOIN \"ProductModel\" PM ON P.product_model_id = PM.id "
								+ "WHERE PM.group_id = " + groupId + " AND D.audit_header_id = " + auditHeaderId + " "
								+ "GROUP BY P.product_model_id,P.size_id "
								+ "UNION ALL "
								+ "SELECT COUNT(E.epc) q, E.product_model_id p FROM \"AuditEpc\" E INNER JOIN \"ProductModel\" PM ON E.product_model_id = PM.id "
								+ "WHERE E.audit_detail_id = 0 AND PM.group_id = " + groupId + " AND E.audit_header_id = " + auditHeaderId + " "
								+ "AND NOT EXISTS(SELECT 1 FROM \"AuditDetail\" A INNER JOIN \"Product\" P ON A.product_id = P.id INNER JOIN \"ProductModel\" PM ON P.product_model_id = PM.id WHERE P.product_model_id = E.product_model_id AND P.size_id = E.size_id AND A.audit_header_id = E.audit_header_id) "
								+ "GROUP BY PM.id "
								+ ") T where q > 0";
				break;
		}
		return getProductModels(sql, filter);
	}

	/**
	 * Surplus per product of one model: for each detail line, the linked reads beyond its
	 * quantity, plus unlinked reads of the model when is_rfid = 1. For the unlinked reads, color
	 * and size come from the read itself and the code from the read's own product_id.
	 */
	public Map<Product, Long> getSurplusProductsForAuditAndProductModel(long auditHeaderId, long productModelId) {
		String sql = "SELECT D.id, COUNT(E.epc) - D.quantity q, P.product_model_id p, P.color_id c, P.size_id s, P.code pc "
				+ "FROM \"AuditDetail\" D "
				+ "INNER JOIN \"AuditEpc\" E ON D.id = E.audit_detail_id "
				+ "INNER JOIN \"Product\" P ON  D.product_id = P.id "
				+ "WHERE P.product_model_id = " + productModelId + " AND D.audit_header_id = " + auditHeaderId + " "
				+ "GROUP BY D.id, D.quantity, P.product_model_id, P.color_id, P.size_id, P.code "
				+ "HAVING COUNT(E.epc) - D.quantity > 0 "
				+ "UNION ALL "
				+ "SELECT 0, COUNT(E.epc), E.product_model_id p, E.color_id c, E.size_id s, P.code pc "
				+ "FROM \"AuditEpc\" E "
				+ "INNER JOIN \"ProductModel\" PM ON E.product_model_id = PM.id "
				+ "INNER JOIN \"Product\" P ON E.product_id = P.id "
				+ "WHERE E.audit_detail_id = 0 AND E.product_model_id = " + productModelId + " AND E.audit_header_id = " + auditHeaderId + " AND PM.is_rfid = 1 "
				+ "GROUP BY E.product_model_id, E.color_id, E.size_id, P.code";
		return getProducts(sql);
	}

	/**
	 * Collects the distinct product ids of every detail line under the header, and the HashSet
	 * drops repeated products. It returns an empty set for an audit with no lines and null after a
	 * SQLException, so callers must check for null.
	 */
	public HashSet<Long> getAllProductIds(long auditHeaderId) {
		HashSet<Long> ids = new HashSet<Long>();
		try {
			// Loads full AuditDetail entities through the ORMLite query builder and reads only
			// their product ids.
			List<AuditDetail> auditDetails = dao.queryBuilder().where().eq("audit_header_id", auditHeaderId).query();
			for (AuditDetail detail : auditDetails)
				ids.add(detail.getProductId());
		} catch (SQLException e) {
			e.printStackTrace();
			ids = null;
		}
		return ids;
	}
}
