// Stand-in for the Zebra ASCII SDK's AcessOperation: the result of one access operation on a tag.
package com.zebra.ASCII_SDK;

public class AcessOperation {
    public String opration;
    public String memoryBank;
    public String operationStatus;
    public String memoryBankData;
}
