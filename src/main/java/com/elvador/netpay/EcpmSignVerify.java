/*
 * Wraps a native library that signs order data and checks signed results, exposing the outcome
 * through getters. Both constructors load the library, so every native call happens after loading.
 * The sign and versign methods forward their arguments unchanged to the private native methods and
 * return the native status code as is. No Java code here assigns the fields, so their values can
 * only come from the native side. The main method shows the order of use: sign, read the order and
 * sign packages, then versign and read the merchant, terminal and order number.
 */
package com.elvador.netpay;

public class EcpmSignVerify {
    /**
     * No Java code here writes these fields, so each getter returns null unless the native library
     * sets it.
     */
    private String merchantID;
    private String terminalID;
    private String orderNo;
    private String date;
    private String time;
    private String price;
    private String payResult;
    private String orderPackage;
    private String signPackage;

    public EcpmSignVerify() {
	// Resolves the library by name through java.library.path, adding the platform prefix and
	// suffix, for example libForJavaSignVerify.so on Linux.
	System.loadLibrary("ForJavaSignVerify");
    }

    public EcpmSignVerify(String library) {
	// Takes an absolute file path instead of a name, as main does, and a missing or incompatible
	// file throws UnsatisfiedLinkError.
	System.load(library);
    }

    public String getDate() {
	return date;
    }

    public String getMerchantID() {
	return merchantID;
    }

    public String getOrderNo() {
	return orderNo;
    }

    public String getOrderPackage() {
	return orderPackage;
    }

    public String getPayResult() {
	return payResult;
    }

    public String getPrice() {
	return price;
    }

    public String getSignPackage() {
	return signPackage;
    }

    public String getTerminalID() {
	return terminalID;
    }

    public String getTime() {
	return time;
    }
    
/****************************************************************************************************************************
 *                                          参数说明
 * PrivateKeyName        :  用户的私钥；
 * PrivateKeyPass        :  用户的私钥密码；
 * TerminalID            :  终端号；
 * MerchantID            :  商户代码；
 * OrderDesc             :  定单描述；
 * PUrl                  :  终端的返回URL；
 * Purl                  :  商户服务器URL；
 ****************************************************************************************************************************/
    private native int Sign(String PrivateKeyName,String PrivateKeyPass,String TerminalID,String MerchantID,String OrderDesc,String PUrl,String Purl);

    
/*******************************************************************************************************************
 *                                             参数说明                                                            
 * PKeyCert                  :输入，公钥证书路径；
 * SignedData                :输入，支付结果；
 *******************************************************************************************************************/
    private native int VerSign(String PKeyCert,String SignedData);

    /**
     * Passes all seven arguments in the same order to the native Sign, so the seventh parameter
     * MPurl arrives there as Purl.
     */
    public int sign(String UserKeyName,String UserKeyPass,String TerminalID, String MerchantID, String OrderDesc,String Purl, String MPurl) {
	return Sign(UserKeyName, UserKeyPass, TerminalID, MerchantID, OrderDesc, Purl, MPurl);
    }

    /**
     * Forwards the certificate path and the signed result string to the native VerSign and returns
     * its status code unchanged.
     */
    public int versign(String CertName, String SignedData) {
	return VerSign(CertName, SignedData);
    }
    
    public static void main(String[] args) {
	EcpmSignVerify instance = new EcpmSignVerify("/lib/ForJavaSignVerify.so");
		int retcode1 = instance.sign("/usr/netpay/cert/UserKey.key", "<KEY_PASSWORD>", "012345678901234", "12345678", "0000010000000000000040000000", "http://localhost/versign.jsp", "http://localhost/versign.jsp");
		System.out.println("retcode1: "+retcode1);
		System.out.println("OrderPackage: " + instance.getOrderPackage());
		System.out.println("SignPackage: " + instance.getSignPackage());
		// Nothing clears the fields between the two calls, so later getter reads show whatever
		// values the native side last left in them.
		int retcode2 = instance.versign("/usr/netpay/cert/UserCert.der", "200123456789012345678906111111100814123456020008200208140514:350200172pGozesk6NJ3r4ZP+U2iUDHiGJhAhGOZFqhIWgdgeBU0D1GgVJAV4ntalb4QUiAEohvwlCmFZMd85fPEWpN4HPyCNOn7MnxEGlYuyn5nbfvq/JHWOjkRVjMQYEfbirKEqt9qI8iONtrKLQIaROsW9Vh+7fxCNMQ4F8fTEXdQxHPs=" );
		System.out.println("retcode2: "+retcode2);
		System.out.println("MerchantID: " + instance.getMerchantID());
		System.out.println("TerminalID:" + instance.getTerminalID());
		System.out.println("OrderNo: " + instance.getOrderNo());
    }
}
