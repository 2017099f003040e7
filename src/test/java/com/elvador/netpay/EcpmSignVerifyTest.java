/*
 * Tests signing and verification against stub key, certificate and library files in a "stubs"
 * directory under the working directory. The first test signs an order with a password-protected
 * key and checks the result independently with the certificate's public key using SHA256withRSA.
 * The second test signs a payment result with the DER private key. It then checks that versign
 * rejects a tampered copy and parses a valid one into its fields.
 */
package com.elvador.netpay;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import org.junit.Test;

public class EcpmSignVerifyTest {
    private static final File STUBS = new File("stubs").getAbsoluteFile();
    private static final String CERT = new File(STUBS, "UserCert.der").getPath();

    @Test
    public void signsOrderWithPasswordProtectedKey() throws Exception {
	EcpmSignVerify instance = new EcpmSignVerify();
	String key = new File(STUBS, "UserKey.key").getPath();
	// A wrong password returns -1 and leaves the signature package unset.
	assertEquals(-1, instance.sign(key, "wrong", "012345678901234", "12345678", "0001", "http://t", "http://m"));
	assertNull(instance.getSignPackage());
	assertEquals(0, instance.sign(key, "<KEY_PASSWORD>", "012345678901234", "12345678", "0001", "http://t", "http://m"));
	// The order package joins the five arguments with "|" in call order; its UTF-8 bytes are what
	// the signature covers.
	assertEquals("012345678901234|12345678|0001|http://t|http://m", instance.getOrderPackage());
	Signature verifier = Signature.getInstance("SHA256withRSA");
	verifier.initVerify(CertificateFactory.getInstance("X.509").generateCertificate(new FileInputStream(CERT)));
	verifier.update(instance.getOrderPackage().getBytes("UTF-8"));
	assertTrue(verifier.verify(Base64.getDecoder().decode(instance.getSignPackage())));
    }

    @Test
    public void verifiesSignedPaymentResult() throws Exception {
	EcpmSignVerify instance = new EcpmSignVerify(new File(STUBS, "libForJavaSignVerify.so").getPath());
	// The seven fixed-width fields are joined with no separator, so the final assertion shows
	// versign recovering each one from the joined string.
	String[] fields = {"12345678", "012345678901234", "0000000000000042", "20261217", "235959", "000000010000", "0000"};
	String result = String.join("", fields);
	Signature signer = Signature.getInstance("SHA256withRSA");
	byte[] key = Files.readAllBytes(new File(STUBS, "UserKey.der").toPath());
	signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
	signer.update(result.getBytes("UTF-8"));
	// The Base64 signature follows the signed text after a colon.
	String signature = ":" + Base64.getEncoder().encodeToString(signer.sign());
	// Replacing the first character makes the text differ from what was signed, so verification
	// returns -1 and no merchant ID is stored.
	assertEquals(-1, instance.versign(CERT, "2" + result.substring(1) + signature));
	assertNull(instance.getMerchantID());
	assertEquals(0, instance.versign(CERT, result + signature));
	assertArrayEquals(fields, new String[] {instance.getMerchantID(), instance.getTerminalID(), instance.getOrderNo(),
		instance.getDate(), instance.getTime(), instance.getPrice(), instance.getPayResult()});
    }
}
