/*
 * Declares a JNA binding to a native library named SKFAPI: each abstract method maps by name to an
 * exported C function, and the nested Structure classes mirror the C structs those functions read
 * or fill. Callers get handles as Pointer values from out-parameters such as PointerByReference
 * and pass them back into later calls, so the device, application, container and key handles
 * thread through the API in that order. The int constants supply algorithm identifiers,
 * access-right and state values, and the result codes the functions return, with SAR_OK as the
 * success value.
 */
package com.bradevel.gui.api;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.NativeLongByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * Extending Library lets Native.load build a proxy whose every method call is forwarded to the
 * same-named native symbol; a Java name that matches no export fails only when that method is
 * first invoked.
 */
public interface SKFAPILibrary extends Library {

	/**
	 * The bare name is resolved per platform by JNA, for example SKFAPI.dll on Windows or
	 * libSKFAPI.so on Linux, searching jna.library.path and the system paths.
	 */
	String JNA_LIBRARY_NAME = "SKFAPI";

	/**
	 * Interface fields are implicitly static and final and are created when the interface is first
	 * initialized, so a missing library surfaces as an error the first time any member of
	 * SKFAPILibrary is touched, not at each call.
	 */
	NativeLibrary JNA_NATIVE_LIB = NativeLibrary.getInstance(SKFAPILibrary.JNA_LIBRARY_NAME);

	/**
	 * Both this proxy and JNA_NATIVE_LIB resolve the same name, and JNA caches loaded libraries,
	 * so they refer to one loaded image; all native calls go through INSTANCE.
	 */
	SKFAPILibrary INSTANCE = Native.load(SKFAPILibrary.JNA_LIBRARY_NAME, SKFAPILibrary.class);

	/**
	 * ByteBuffer arguments are passed to C as a pointer to their contents; a direct buffer is
	 * passed in place, while a heap buffer's contents are copied for the call. The new
	 * application's handle comes back in phApplication and is read with getValue().
	 */
	int SKF_CreateApplication(Pointer hDev, ByteBuffer szAppName, ByteBuffer szAdminPin, int dwAdminPinRetryCount,
			ByteBuffer szUserPin, int dwUserPinRetryCount, int dwCreateFileRights, PointerByReference phApplication);

	/**
	 * The by-reference size carries a 32-bit length into the call and lets the native side write a
	 * length back, which the caller reads with getValue().
	 */
	int SKF_EnumApplication(Pointer hDev, ByteBuffer szAppNameList, IntByReference pulSize);

	int SKF_DeleteApplication(Pointer hDev, ByteBuffer szAppName);

	/**
	 * A String argument is converted by JNA into a NUL-terminated native string using JNA's
	 * configured encoding; this is why text names can be passed here without building a buffer.
	 */
	int SKF_OpenApplication(Pointer hDev, String szAppName, PointerByReference phApplication);

	int SKF_CloseApplication(Pointer hApplication);

	int SKF_CreateContainer(Pointer hApplication, ByteBuffer szContainerName, PointerByReference phContainer);

	int SKF_DeleteContainer(Pointer hApplication, ByteBuffer szContainerName);

	/**
	 * The ByteBuffer and String overloads both bind to the same native SKF_OpenContainer; JNA
	 * picks the overload from the Java argument types, so the choice only changes how the name is
	 * marshalled.
	 */
	int SKF_OpenContainer(Pointer hApplication, ByteBuffer szContainerName, PointerByReference phContainer);

	int SKF_OpenContainer(Pointer hApplication, String szContainerName, PointerByReference phContainer);

	int SKF_CloseContainer(Pointer hContainer);

	int SKF_EnumContainer(Pointer hApplication, ByteBuffer szContainerNameList, IntByReference pulSize);

	int SKF_GetContainerType(Pointer hContainer, NativeLongByReference pulContainerType);

	int SKF_GetConProperty(Pointer hContainer, NativeLongByReference pulConProperty);

	/**
	 * A Java boolean is passed as a 32-bit native int by JNA's default mapping, so bPresent
	 * reaches C as 1 or 0.
	 */
	int SKF_EnumDev(boolean bPresent, ByteBuffer szNameList, IntByReference pulSize);

	int SKF_ConnectDev(ByteBuffer szName, PointerByReference phDev);

	int SKF_ConnectDev(String szName, PointerByReference phDev);

	int SKF_DisConnectDev(Pointer hDev);

	/**
	 * The state is written into a NativeLongByReference; its width is the C long of the platform,
	 * 4 bytes on Windows and 8 on 64-bit Linux, so read it with getValue().longValue() or
	 * intValue().
	 */
	int SKF_GetDevState(ByteBuffer szDevName, NativeLongByReference pulDevState);

	int SKF_SetLabel(Pointer hDev, ByteBuffer szLabel);

	/**
	 * Passing a Structure subclass that is not ByValue sends a pointer to its memory; JNA writes
	 * the Java fields to native memory before the call and reads them back after it, so pDevInfo
	 * holds the device's data on return.
	 */
	int SKF_GetDevInfo(Pointer hDev, Struct_DEVINFO pDevInfo);

	int SKF_LockDev(Pointer hDev, NativeLong ulTimeOut);

	int SKF_UnlockDev(Pointer hDev);

	/**
	 * Lengths on this and many later calls are NativeLong rather than int; pass them as new
	 * NativeLong(n) so the argument width matches the C long on every platform.
	 */
	int SKF_Transmit(Pointer hDev, ByteBuffer pbCommand, NativeLong ulCommandLen, ByteBuffer pbData,
			NativeLongByReference pulDataLen);

	int SKF_CloseHandle(Pointer hHandle);

	/**
	 * These two overloads share one native symbol and differ only in the Java type for the event
	 * out-parameter; both hand C a pointer to a 32-bit slot.
	 */
	int SKF_WaitForDevEvent(ByteBuffer szDevName, IntByReference pulDevNameLen, IntBuffer pulEvent);

	int SKF_WaitForDevEvent(ByteBuffer szDevName, IntByReference pulDevNameLen, IntByReference pulEvent);

	int SKF_CancelWaitForDevEvent();

	int SKF_ExportPublicKey(Pointer hContainer, boolean bSignFlag, ByteBuffer pbBlob,
			NativeLongByReference pulBlobLen);

	int SKF_ImportSessionKey(Pointer hContainer, NativeLong ulAlgId, ByteBuffer pbWrapedData,
			NativeLong ulWrapedLen, PointerByReference phSessionKey);

	int SKF_SetSymmKey(Pointer hDev, ByteBuffer pbKey, NativeLong ulAlgId, PointerByReference phKey);

	/**
	 * The ByValue subtype makes JNA copy the whole struct into the call frame instead of passing
	 * its address; SKF_MacInit below takes the same struct type as a pointer instead.
	 */
	int SKF_EncryptInit(Pointer hKey, Struct_BLOCKCIPHERPARAM.ByValue EncryptParam);

	/**
	 * The encrypt and decrypt methods run after the matching Init call on the same hKey:
	 * single-shot Encrypt, or a chain of Update calls closed by Final, with output lengths
	 * reported through the NativeLongByReference.
	 */
	int SKF_Encrypt(Pointer hKey, ByteBuffer pbData, NativeLong ulDataLen, ByteBuffer pbEncryptedData,
			NativeLongByReference pulEncryptedLen);

	int SKF_EncryptUpdate(Pointer hKey, ByteBuffer pbData, NativeLong ulDataLen, ByteBuffer pbEncryptedData,
			NativeLongByReference pulEncryptedLen);

	int SKF_EncryptFinal(Pointer hKey, ByteBuffer pbEncryptedData, NativeLongByReference pulEncryptedDataLen);

	int SKF_DecryptInit(Pointer hKey, Struct_BLOCKCIPHERPARAM.ByValue DecryptParam);

	int SKF_Decrypt(Pointer hKey, ByteBuffer pbEncryptedData, NativeLong ulEncryptedLen, ByteBuffer pbData,
			NativeLongByReference pulDataLen);

	int SKF_DecryptUpdate(Pointer hKey, ByteBuffer pbEncryptedData, NativeLong ulEncryptedLen, ByteBuffer pbData,
			NativeLongByReference pulDataLen);

	int SKF_DecryptFinal(Pointer hKey, ByteBuffer pbDecryptedData, NativeLongByReference pulDecryptedDataLen);

	int SKF_CreateFile(Pointer hApplication, ByteBuffer szFileName, NativeLong ulFileSize, NativeLong ulReadRights,
			NativeLong ulWriteRights);

	int SKF_DeleteFile(Pointer hApplication, ByteBuffer szFileName);

	int SKF_EnumFiles(Pointer hApplication, ByteBuffer szFileList, NativeLongByReference pulSize);

	int SKF_GetFileInfo(Pointer hApplication, ByteBuffer szFileName,
			Struct_FILEATTRIBUTE FileInfo);

	int SKF_ReadFile(Pointer hApplication, ByteBuffer szFileName, NativeLong ulOffset, NativeLong ulSize,
			ByteBuffer pbOutData, NativeLongByReference pulOutLen);

	int SKF_WriteFile(Pointer hApplication, ByteBuffer szFileName, NativeLong ulOffset, ByteBuffer pbData,
			NativeLong ulSize);

	/**
	 * Produces a hash handle in phHash for Digest, DigestUpdate and DigestFinal; pPubKey and pucID
	 * are passed as a pointer and a buffer with an explicit length.
	 */
	int SKF_DigestInit(Pointer hDev, NativeLong ulAlgID, Struct_ECCPUBLICKEYBLOB pPubKey, ByteBuffer pucID,
			NativeLong ulIDLen, PointerByReference phHash);

	int SKF_Digest(Pointer hHash, ByteBuffer pbData, NativeLong ulDataLen, ByteBuffer pbHashData,
			NativeLongByReference pulHashLen);

	int SKF_DigestUpdate(Pointer hHash, ByteBuffer pbData, NativeLong ulDataLen);

	int SKF_DigestFinal(Pointer hHash, ByteBuffer pHashData, NativeLongByReference pulHashLen);

	/**
	 * ulPINType is an int here and in SKF_VerifyPIN but a NativeLong in SKF_GetPINInfo, so callers
	 * wrap the same PIN-type value differently depending on the method.
	 */
	int SKF_ChangePIN(Pointer hApplication, int ulPINType, String szOldPin, String szNewPin, IntByReference pulRetryCount);

	int SKF_GetPINInfo(Pointer hApplication, NativeLong ulPINType, NativeLongByReference pulMaxRetryCount,
			NativeLongByReference pulRemainRetryCount, IntByReference pbDefaultPin);

	int SKF_VerifyPIN(Pointer hApplication, int ulPINType, ByteBuffer szPIN, IntByReference pulRetryCount);

	int SKF_UnblockPIN(Pointer hApplication, ByteBuffer szAdminPIN, ByteBuffer szNewUserPIN, NativeLongByReference pulRetryCount);

	int SKF_ClearSecureState(Pointer hApplication);

	int SKF_DevAuth(Pointer hDev, ByteBuffer pbAuthData, NativeLong ulLen);

	int SKF_ChangeDevAuthKey(Pointer hDev, ByteBuffer pbKeyValue, NativeLong ulKeyLen);

	/**
	 * pbKeyPlain is a plain boolean passed by value, so nothing is written back through it.
	 */
	int SKF_GetDevAuthInfo(Pointer hDev, NativeLongByReference pulDevAuthAlgId,
			NativeLongByReference pulDevAuthRand, boolean pbKeyPlain);

	int SKF_GetDevAuthSymmAlgID(IntBuffer pulAlgID);

	/**
	 * JNA copies a primitive array into native memory for the call and copies it back afterwards,
	 * so pbRandom holds the generated bytes on return; ulRandomLen should not exceed
	 * pbRandom.length.
	 */
	int SKF_GenRandom(Pointer hDev, byte[] pbRandom, int ulRandomLen);

	int SKF_GenExtRSAKey(Pointer hDev, NativeLong ulBitsLen, Struct_RSAPRIVATEKEYBLOB pBlob);

	int SKF_GenRSAKeyPair(Pointer hContainer, NativeLong ulBitsLen, Struct_RSAPUBLICKEYBLOB pBlob);

	int SKF_ImportRSAKeyPair(Pointer hContainer, NativeLong ulSymAlgId, ByteBuffer pbWrappedKey,
			NativeLong ulWrappedKeyLen, ByteBuffer pbEncryptedData, NativeLong ulEncryptedDataLen);

	int SKF_RSASignData(Pointer hContainer, ByteBuffer pbData, NativeLong ulDataLen, ByteBuffer pbSignature,
			NativeLongByReference pulSignLen);

	int SKF_RSAVerify(Pointer hDev, Struct_RSAPUBLICKEYBLOB pRSAPubKeyBlob, ByteBuffer pbData, NativeLong ulDataLen,
			ByteBuffer pbSignature, NativeLong ulSignLen);

	int SKF_RSAExportSessionKey(Pointer hContainer, NativeLong ulAlgId, Struct_RSAPUBLICKEYBLOB pPubKey,
			ByteBuffer pbData, NativeLongByReference pulDataLen, PointerByReference phSessionKey);

	int SKF_ExtRSAPubKeyOperation(Pointer hDev, Struct_RSAPUBLICKEYBLOB pRSAPubKeyBlob, ByteBuffer pbInput,
			NativeLong ulInputLen, ByteBuffer pbOutput, NativeLongByReference pulOutputLen);

	int SKF_ExtRSAPriKeyOperation(Pointer hDev, Struct_RSAPRIVATEKEYBLOB pRSAPriKeyBlob, ByteBuffer pbInput,
			NativeLong ulInputLen, ByteBuffer pbOutput, NativeLongByReference pulOutputLen);

	int SKF_RSADecrypt(Pointer hContainer, ByteBuffer pbCryptData, NativeLong ulCryptLen, ByteBuffer pbPlainText,
			NativeLongByReference pulPlainTextLen);

	int SKF_ExtRSAPubKeyOperationEx(Pointer hDev, Struct_RSAPUBLICKEYBLOB pRSAPubKeyBlob, ByteBuffer pbInput,
			NativeLong ulInputLen, ByteBuffer pbOutput, NativeLongByReference pulOutputLen);

	int SKF_ExtRSAPriKeyOperationEx(Pointer hDev, ByteBuffer pbInput,
			NativeLong ulInputLen, ByteBuffer pbOutput, NativeLongByReference pulOutputLen);

	/**
	 * IntBuffer out-lengths here are 32-bit, unlike the NativeLong lengths of the neighbouring RSA
	 * calls.
	 */
	int SKF_RSAPubKeyEncrypt(Pointer hDev, Struct_RSAPUBLICKEYBLOB pRSAPubKeyBlob, ByteBuffer pbPlainText, int ulPlainTextLen,
			ByteBuffer pbCipherText, IntBuffer pulCipherTextLen);

	int SKF_RSAPriKeyDecrypt(Pointer hDev, ByteBuffer pbCipherText, int ulCipherTextLen, ByteBuffer pbPlainText,
			IntBuffer pulPlainTextLen);

	int SKF_RSAPriKeyEncrypt(Pointer hDev, ByteBuffer pbCipherText, int ulCipherTextLen, ByteBuffer pbPlainText,
			IntBuffer pulPlainTextLen);

	int SKF_RSAPubKeyDecrypt(Pointer hDev, Struct_RSAPUBLICKEYBLOB pRSAPubKeyBlob, ByteBuffer pbPlainText, int ulPlainTextLen,
			ByteBuffer pbCipherText, IntBuffer pulCipherTextLen);

	int SKF_GenECCKeyPair(Pointer hContainer, NativeLong ulAlgId, Struct_ECCPUBLICKEYBLOB pBlob);

	/**
	 * The enveloped blob is passed by pointer, with its nested structs laid out inline inside it.
	 */
	int SKF_ImportECCKeyPair(Pointer hContainer, SKF_ENVELOPEDKEYBLOB pEnvelopedKeyBlob);

	/**
	 * pSignature is filled by the native side and read back into its r and s arrays after the
	 * call.
	 */
	int SKF_ECCSignData(Pointer hContainer, ByteBuffer pbDigest, NativeLong ulDigestLen,
			Struct_ECCSIGNATUREBLOB pSignature);

	int SKF_ECCVerify(Pointer hDev, Struct_ECCPUBLICKEYBLOB pECCPubKeyBlob, ByteBuffer pbData,
			NativeLong ulDataLen, Struct_ECCSIGNATUREBLOB pSignature);

	int SKF_ECCExportSessionKey(Pointer hContainer, NativeLong ulAlgId, Struct_ECCPUBLICKEYBLOB pPubKey,
			Struct_ECCCIPHERBLOB pData, PointerByReference phSessionKey);

	int SKF_ExtECCEncrypt(Pointer hDev, Struct_ECCPUBLICKEYBLOB pECCPubKeyBlob, ByteBuffer pbPlainText,
			NativeLong ulPlainTextLen, Struct_ECCCIPHERBLOB pCipherText);

	/**
	 * The cipher blob goes in by pointer and the plaintext length comes back through
	 * pulPlainTextLen.
	 */
	int SKF_ExtECCDecrypt(Pointer hDev, Struct_ECCPRIVATEKEYBLOB pECCPriKeyBlob, Struct_ECCCIPHERBLOB pCipherText,
			ByteBuffer pbPlainText, NativeLongByReference pulPlainTextLen);

	int SKF_ExtECCSign(Pointer hDev, Struct_ECCPRIVATEKEYBLOB pECCPriKeyBlob, ByteBuffer pbData,
			NativeLong ulDataLen, Struct_ECCSIGNATUREBLOB pSignature);

	int SKF_ExtECCVerify(Pointer hDev, Struct_ECCPUBLICKEYBLOB pECCPubKeyBlob, ByteBuffer pbData,
			NativeLong ulDataLen, Struct_ECCSIGNATUREBLOB pSignature);

	int SKF_GenerateAgreementDataWithECC(Pointer hContainer, NativeLong ulAlgId, Struct_ECCPUBLICKEYBLOB pTempECCPubKeyBlob,
			ByteBuffer pbID, NativeLong ulIDLen, PointerByReference phAgreementHandle);

	int SKF_GenerateAgreementDataAndKeyWithECC(Pointer hContainer, NativeLong ulAlgId,
			Struct_ECCPUBLICKEYBLOB pSponsorECCPubKeyBlob, Struct_ECCPUBLICKEYBLOB pSponsorTempECCPubKeyBlob,
			Struct_ECCPUBLICKEYBLOB pTempECCPubKeyBlob, ByteBuffer pbID, NativeLong ulIDLen, ByteBuffer pbSponsorID, NativeLong ulSponsorIDLen,
			PointerByReference phKeyHandle);

	int SKF_GenerateKeyWithECC(Pointer hAgreementHandle, Struct_ECCPUBLICKEYBLOB pECCPubKeyBlob,
			Struct_ECCPUBLICKEYBLOB pTempECCPubKeyBlob, ByteBuffer pbID, NativeLong ulIDLen,
			PointerByReference phKeyHandle);

	int SKF_ImportCertificate(Pointer hContainer, boolean bSignFlag, ByteBuffer pbCert, NativeLong ulCertLen);

	/**
	 * The certificate length is an IntByReference here, while SKF_ImportCertificate takes a
	 * NativeLong length.
	 */
	int SKF_ExportCertificate(Pointer hContainer, boolean bSignFlag, ByteBuffer pbCert, IntByReference pulCertLen);

	int SKF_PrvKeyDecrypt(Pointer hContainer, int ulKeyUsage, Struct_ECCCIPHERBLOB pCipherText, ByteBuffer pbPlainText,
			IntBuffer ulPlainTextLen);

	int SKF_ECCDecrypt(Pointer hContainer, Struct_ECCCIPHERBLOB pCipherText, ByteBuffer pbPlainText,
			NativeLongByReference pulPlainTextLen);

	/**
	 * The MAC handle returned in phMac feeds Mac, MacUpdate and MacFinal in the same way the hash
	 * handle feeds the digest calls.
	 */
	int SKF_MacInit(Pointer hKey, Struct_BLOCKCIPHERPARAM pMacParam, PointerByReference phMac);

	int SKF_Mac(Pointer hMac, ByteBuffer pbData, NativeLong ulDataLen, ByteBuffer pbMacData, NativeLongByReference pulMacLen);

	int SKF_MacUpdate(Pointer hMac, ByteBuffer pbData, NativeLong ulDataLen);

	int SKF_MacFinal(Pointer hMac, ByteBuffer pbMacData, NativeLongByReference pulMacLen);

	int SKF_Format(Pointer hDevice);

	int SKF_ReadDSN(Pointer hDev, ByteBuffer DSNData, NativeLongByReference pDataLen);

	int SKF_SoftDigestAndECCVerify(ByteBuffer ID, NativeLong ulIDLen,
			Struct_ECCPUBLICKEYBLOB pPubkey, ByteBuffer pbData, NativeLong ulLen, Struct_ECCSIGNATUREBLOB pSIg);

	int SKF_VerifyFinger(Pointer dev, NativeLongByReference result);

	int SKF_VerifyFingerbytime(Pointer dev, NativeLongByReference result);

	/**
	 * A raw Pointer leaves the caller to supply native memory, for example a JNA Memory block, and
	 * nDataLen must not exceed that memory's size.
	 */
	int VDF_DigestUpdateWithKey(Pointer hHash, Pointer pData, int nDataLen);

	int VDF_ImportKeyWithSessionKey(Pointer hContainer, int nAlgID, Pointer hSessionKey,
			ByteBuffer pWrapedData, IntBuffer ulWrapedLen, PointerByReference phRsaKey);

	/**
	 * Returns a bare native pointer; turning it into text is left to the caller, for example with
	 * getString(0).
	 */
	Pointer show_error(int nCode);

	int SKF_TestWait();

	/**
	 * Matches the 256-byte Modulus and PrivateExponent arrays of the RSA blobs;
	 * MAX_RSA_EXPONENT_LEN matches the 4-byte PublicExponent array.
	 */
	public static final int MAX_RSA_MODULUS_LEN = 256;

	public static final int MAX_RSA_EXPONENT_LEN = 4;

	public static final int MAX_PATH = 260;

	/**
	 * Padding-mode values; they are plain ints, so code passing them to a NativeLong field or
	 * parameter wraps them in new NativeLong(...).
	 */
	public static final int RSA_NO_PADDING = 3;

	public static final int RSA_PKCS1_PADDING = 1;

	public static final int RSA_ZERO_PADDING = 0;

	/**
	 * Integer forms of true and false for places that take an int rather than a Java boolean.
	 */
	public static final int FALSE = 0;

	public static final int TRUE = 1;

	/**
	 * Access-right values; ReadRights and WriteRights in Struct_FILEATTRIBUTE and the rights
	 * parameters of SKF_CreateFile are NativeLong, so these ints need wrapping there.
	 */
	public static final int SECURE_NEVER_ACCOUNT = 0;

	public static final int SECURE_USER_ACCOUNT = 16;

	public static final int SECURE_ADM_ACCOUNT = 1;

	public static final int SECURE_ANYONE_ACCOUNT = 255;

	/**
	 * Values to compare against the state returned by SKF_GetDevState after reading it from the
	 * NativeLongByReference.
	 */
	public static final int DEV_ABSENT_STATE = 0;

	public static final int DEV_PRESENT_STATE = 1;

	public static final int DEV_UNKNOW_STATE = 2;

	/**
	 * Symmetric algorithm identifiers, given in hexadecimal; each is an int and becomes a
	 * NativeLong when passed as ulAlgId or ulAlgID.
	 */
	public static final int SGD_SM1_ECB = 0x00000101;

	public static final int SGD_SM1_CBC = 0x00000102;

	public static final int SGD_SM1_CFB = 0x00000104;

	public static final int SGD_SM1_OFB = 0x00000108;

	public static final int SGD_SM1_MAC = 0x00000110;

	public static final int SGD_SSF33_ECB = 0x00000201;

	public static final int SGD_SSF33_CBC = 0x00000202;

	public static final int SGD_SSF33_CFB = 0x00000204;

	public static final int SGD_SSF33_OFB = 0x00000208;

	public static final int SGD_SSF33_MAC = 0x00000210;

	public static final int SGD_SMS4_ECB = 0x00000401;

	public static final int SGD_SMS4_CBC = 0x00000402;

	public static final int SGD_SMS4_CFB = 0x00000404;

	public static final int SGD_SMS4_OFB = 0x00000408;

	public static final int SGD_SMS4_MAC = 0x00000410;

	/**
	 * Asymmetric algorithm identifiers in the same int form as the symmetric ones.
	 */
	public static final int SGD_RSA = 0x00010000;

	public static final int SGD_SM2_1 = 0x00020100;

	public static final int SGD_SM2_2 = 0x00020200;

	public static final int SGD_SM2_3 = 0x00020400;

	/**
	 * Hash algorithm identifiers; note their declared order differs from their numeric order, with
	 * SGD_MD5 listed after SGD_SHA256.
	 */
	public static final int SGD_SM3 = 0x00000001;

	public static final int SGD_SHA1 = 0x00000002;

	public static final int SGD_SHA256 = 0x00000004;

	public static final int SGD_MD5 = 0x00000003;

	/**
	 * Two distinct single-bit values, 0x10 and 0x20, so a combined value can test each with a
	 * bitwise AND.
	 */
	public static final int HGS_STATE_EMPTY = 0x10;

	public static final int HGS_STATE_PRESENT = 0x20;

	/**
	 * Two int constants; SKF_ChangePIN and SKF_VerifyPIN take their PIN-type argument as int,
	 * while SKF_GetPINInfo takes a NativeLong.
	 */
	public static final int ADMIN_TYPE = 0;

	public static final int USER_TYPE = 1;

	/**
	 * Equals the 32-byte IV array in Struct_BLOCKCIPHERPARAM.
	 */
	public static final int MAX_IV_LEN = 32;

	/**
	 * Every function declared above returns an int; compare it with SAR_OK for success and with
	 * the codes below to tell failures apart.
	 */
	public static final int SAR_OK = 0x00000000;

	/**
	 * Failure codes all share the 0x0A0000 prefix and differ in the low byte, from 0x01 here up to
	 * 0x35.
	 */
	public static final int SAR_FAIL = 0x0A000001;

	public static final int SAR_UNKNOWNERR = 0x0A000002;

	public static final int SAR_NOTSUPPORTYETERR = 0x0A000003;

	public static final int SAR_FILEERR = 0x0A000004;

	public static final int SAR_INVALIDHANDLEERR = 0x0A000005;

	public static final int SAR_INVALIDPARAMERR = 0x0A000006;

	public static final int SAR_READFILEERR = 0x0A000007;

	public static final int SAR_WRITEFILEERR = 0x0A000008;

	public static final int SAR_NAMELENERR = 0x0A000009;

	public static final int SAR_KEYUSAGEERR = 0x0A00000A;

	public static final int SAR_MODULUSLENERR = 0x0A00000B;

	public static final int SAR_NOTINITIALIZEERR = 0x0A00000C;

	public static final int SAR_OBJERR = 0x0A00000D;

	public static final int SAR_MEMORYERR = 0x0A00000E;

	public static final int SAR_TIMEOUTERR = 0x0A00000F;

	public static final int SAR_INDATALENERR = 0x0A000010;

	public static final int SAR_INDATAERR = 0x0A000011;

	public static final int SAR_GENRANDERR = 0x0A000012;

	public static final int SAR_HASHOBJERR = 0x0A000013;

	public static final int SAR_HASHERR = 0x0A000014;

	public static final int SAR_GENRSAKEYERR = 0x0A000015;

	public static final int SAR_RSAMODULUSLENERR = 0x0A000016;

	public static final int SAR_CSPIMPRTPUBKEYERR = 0x0A000017;

	public static final int SAR_RSAENCERR = 0x0A000018;

	public static final int SAR_RSADECERR = 0x0A000019;

	public static final int SAR_HASHNOTEQUALERR = 0x0A00001A;

	public static final int SAR_KEYNOTFOUNTERR = 0x0A00001B;

	public static final int SAR_CERTNOTFOUNTERR = 0x0A00001C;

	public static final int SAR_NOTEXPORTERR = 0x0A00001D;

	public static final int SAR_DECRYPTPADERR = 0x0A00001E;

	public static final int SAR_MACLENERR = 0x0A00001F;

	public static final int SAR_BUFFER_TOO_SMALL = 0x0A000020;

	public static final int SAR_KEYINFOTYPEERR = 0x0A000021;

	public static final int SAR_NOT_EVENTERR = 0x0A000022;

	public static final int SAR_DEVICE_REMOVED = 0x0A000023;

	public static final int SAR_PIN_INCORRECT = 0x0A000024;

	public static final int SAR_PIN_LOCKED = 0x0A000025;

	public static final int SAR_PIN_INVALID = 0x0A000026;

	public static final int SAR_PIN_LEN_RANGE = 0x0A000027;

	public static final int SAR_USER_ALREADY_LOGGED_IN = 0x0A000028;

	public static final int SAR_USER_PIN_NOT_INITIALIZED = 0x0A000029;

	public static final int SAR_USER_TYPE_INVALID = 0x0A00002A;

	public static final int SAR_APPLICATION_NAME_INVALID = 0x0A00002B;

	public static final int SAR_APPLICATION_EXISTS = 0x0A00002C;

	public static final int SAR_USER_NOT_LOGGED_IN = 0x0A00002D;

	public static final int SAR_APPLICATION_NOT_EXISTS = 0x0A00002E;

	public static final int SAR_FILE_ALREADY_EXIST = 0x0A00002F;

	public static final int SAR_NO_ROOM = 0x0A000030;

	public static final int SAR_FILE_NOT_EXIST = 0x0A000031;

	public static final int SAR_CONTAINER_ALREADY_EXIST = 0x0A000033;

	public static final int SAR_CONTAINER_NOT_EXIST = 0x0A000034;

	public static final int SAR_CONTAINER_NOT_OPEN = 0x0A000035;

	/**
	 * Declared after the container codes although its value, 0x0A000032, lies numerically between
	 * SAR_FILE_NOT_EXIST and SAR_CONTAINER_ALREADY_EXIST.
	 */
	public static final int SAR_GENERATESYMKEYERR = 0x0A000032;

	/**
	 * A 512-bit limit is 512 / 8 = 64 bytes, the length of the XCoordinate and YCoordinate arrays
	 * in the ECC blobs.
	 */
	public static final int ECC_MAX_XCOORDINATE_BITS_LEN = 512;

	public static final int ECC_MAX_YCOORDINATE_BITS_LEN = 512;

	public static final int ECC_MAX_MODULUS_BITS_LEN = 512;

	/**
	 * JNA lays the struct out from getFieldOrder, so two bytes give a 2-byte struct with no
	 * padding.
	 */
	public static class Struct_Version extends Structure {
		public byte major;

		public byte minor;

		/**
		 * JNA requires the order list to name every public field exactly, in native order; a
		 * misspelling or omission makes JNA throw when the layout is first computed.
		 */
		@Override
		protected List<String> getFieldOrder() {
			return Arrays.asList("major", "minor");
		}

		public Struct_Version() {
			super();
		}

		/**
		 * Field assignments change only the Java copy; JNA writes them to native memory
		 * automatically when the struct is passed to a call, or on an explicit write().
		 */
		public Struct_Version(byte major, byte minor) {
			super();
			this.major = major;
			this.minor = minor;
		}

		/**
		 * The empty ByReference and ByValue subclasses are marker types: ByValue makes a parameter
		 * or field pass the struct by copy, ByReference makes a struct field hold a pointer.
		 */
		public static class ByReference extends Struct_Version implements Structure.ByReference {

		};

		public static class ByValue extends Struct_Version implements Structure.ByValue {

		};
	}

	/**
	 * Nested Structure fields such as Version are embedded inline; with a 4-byte NativeLong the
	 * fields up to FirmwareVersion take 198 bytes, two padding bytes align AlgSymCap to offset
	 * 200, and the whole struct is 296 bytes.
	 */
	public static class Struct_DEVINFO extends Structure {
		public Struct_Version Version;

		/**
		 * The array length fixes the inline field size, so replacing it with an array of another
		 * length changes the layout JNA computes.
		 */
		public byte[] Manufacturer = new byte[64];

		public byte[] Issuer = new byte[64];

		public byte[] Label = new byte[32];

		public byte[] SerialNumber = new byte[32];

		public Struct_Version HWVersion;

		public Struct_Version FirmwareVersion;

		/**
		 * Each NativeLong follows the platform C long, so the struct size differs between Windows
		 * and 64-bit Linux and must match the native build.
		 */
		public NativeLong AlgSymCap;

		public NativeLong AlgAsymCap;

		public NativeLong AlgHashCap;

		public NativeLong DevAuthAlgId;

		public NativeLong TotalSpace;

		public NativeLong FreeSpace;

		public NativeLong MaxECCBufferSize;

		public NativeLong MaxBufferSize;

		public byte[] Reserved = new byte[64];

		/**
		 * The list order must match the C declaration exactly, since offsets are assigned in this
		 * order rather than by source position.
		 */
		@Override
		protected List<String> getFieldOrder() {
			return Arrays.asList("Version", "Manufacturer", "Issuer", "Label", "SerialNumber", "HWVersion",
					"FirmwareVersion", "AlgSymCap", "AlgAsymCap", "AlgHashCap", "DevAuthAlgId", "TotalSpace",
					"FreeSpace", "MaxECCBufferSize", "MaxBufferSize", "Reserved");
		}

		public static class ByReference extends Struct_DEVINFO implements Structure.ByReference {
		};

		public static class ByValue extends Struct_DEVINFO implements Structure.ByValue {
		};
	}

	/**
	 * With a 4-byte NativeLong the layout is 4 + 4 + 256 + 4 = 268 bytes; Modulus is fixed at 256
	 * bytes regardless of BitLen.
	 */
	public static class Struct_RSAPUBLICKEYBLOB extends Structure {
		public NativeLong AlgID;

		public NativeLong BitLen;

		public byte[] Modulus = new byte[256];

		public byte[] PublicExponent = new byte[4];

		@Override
		protected List<String> getFieldOrder() {
			return Arrays.asList("AlgID", "BitLen", "Modulus", "PublicExponent");
		}

		public Struct_RSAPUBLICKEYBLOB() {
			super();
		}

		/**
		 * Arrays are stored by reference, not copied, so later changes to the caller's arrays show
		 * up in the struct the next time it is written.
		 */
		public Struct_RSAPUBLICKEYBLOB(NativeLong AlgID, NativeLong BitLen, byte[] Modulus, byte[] PublicExponent) {
			super();
			this.AlgID = AlgID;
			this.BitLen = BitLen;
			// A Modulus other than 256 bytes, for example a 128-byte array, throws
			// IllegalArgumentException, because JNA sized the field from the preset array and a
			// different length would change the layout.
			if ((Modulus.length != this.Modulus.length))
				throw new IllegalArgumentException("Wrong array size !");
			this.Modulus = Modulus;
			if ((PublicExponent.length != this.PublicExponent.length))
				throw new IllegalArgumentException("Wrong array size !");
			this.PublicExponent = PublicExponent;
		}

		public static class ByReference extends Struct_RSAPUBLICKEYBLOB implements Structure.ByReference {
		};

		public static class ByValue extends Struct_RSAPUBLICKEYBLOB implements Structure.ByValue {
		};
	}

	/**
	 * Extends the public blob layout with the private parts; the first four fields line up with
	 * Struct_RSAPUBLICKEYBLOB, so their offsets match it.
	 */
	public static class Struct_RSAPRIVATEKEYBLOB extends Structure {
		public NativeLong AlgID;

		public NativeLong BitLen;

		public byte[] Modulus = new byte[256];

		public byte[] PublicExponent = new byte[4];

		public byte[] PrivateExponent = new byte[256];

		/**
		 * The CRT components are each 128 bytes, half the 256-byte Modulus.
		 */
		public byte[] Prime1 = new byte[128];

		public byte[] Prime2 = new byte[128];

		public byte[] Prime1Exponent = new byte[128];

		public byte[] Prime2Exponent = new byte[128];

		public byte[] Coefficient = new byte[128];

		@Override
		protected List<String> getFieldOrder() {
			return Arrays.asList("AlgID", "BitLen", "Modulus", "PublicExponent", "PrivateExponent", "Prime1", "Prime2",
					"Prime1Exponent", "Prime2Exponent", "Coefficient");
		}

		public static class ByReference extends Struct_RSAPRIVATEKEYBLOB implements Structure.ByReference {
		};

		public static class ByValue extends Struct_RSAPRIVATEKEYBLOB implements Structure.ByValue {
		};
	}

	/**
	 * 4 + 64 + 64 = 132 bytes with a 4-byte NativeLong, or 136 with an 8-byte one.
	 */
	public static class Struct_ECCPUBLICKEYBLOB extends Structure {
		public NativeLong BitLen;

		public byte[] XCoordinate = new byte[64];

		public byte[] YCoordinate = new byte[64];

		@Override
		protected List<String> getFieldOrder() {
			return Arrays.asList("BitLen", "XCoordinate", "YCoordinate");
		}

		public Struct_ECCPUBLICKEYBLOB() {
			super();
		}

		/**
		 * Both coordinates must be exactly 64 bytes; shorter values must be padded into a 64-byte
		 * array by the caller before construction.
		 */
		public Struct_ECCPUBLICKEYBLOB(NativeLong BitLen, byte[] XCoordinate, byte[] YCoordinate) {
			super();
			this.BitLen = BitLen;
			if ((XCoordinate.length != this.XCoordinate.length))
				throw new IllegalArgumentException("Wrong array size !");
			this.XCoordinate = XCoordinate;
			if ((YCoordinate.length != this.YCoordinate.length))
				throw new IllegalArgumentException("Wrong array size !");
			this.YCoordinate = YCoordinate;
		}

		public static class ByReference extends Struct_ECCPUBLICKEYBLOB implements Structure.ByReference {
		};

		public static class ByValue extends Struct_ECCPUBLICKEYBLOB implements Structure.ByValue {
		};
	}

	/**
	 * Only the 64-byte key array is length-checked by the constructor; BitLen is taken as given.
	 */
	public static class Struct_ECCPRIVATEKEYBLOB extends Structure {
		public NativeLong BitLen;

		public byte[] PrivateKey = new byte[64];

		@Override
		protected List<String> getFieldOrder() {
			return Arrays.asList("BitLen", "PrivateKey");
		}

		public Struct_ECCPRIVATEKEYBLOB() {
			super();
		}

		public Struct_ECCPRIVATEKEYBLOB(NativeLong BitLen, byte[] PrivateKey) {
			super();
			this.BitLen = BitLen;
			if ((PrivateKey.length != this.PrivateKey.length))
				throw new IllegalArgumentException("Wrong array size !");
			this.PrivateKey = PrivateKey;
		}

		public static class ByReference extends Struct_ECCPRIVATEKEYBLOB implements Structure.ByReference {
		};

		public static class ByValue extends Struct_ECCPRIVATEKEYBLOB implements Structure.ByValue {
		};
	}

	/**
	 * The three leading arrays take 64 + 64 + 32 = 160 bytes, so CipherLen starts at offset 160 on
	 * either NativeLong width, giving 420 bytes in total with a 4-byte long.
	 */
	public static class Struct_ECCCIPHERBLOB extends Structure {
		public byte[] XCoordinate = new byte[64];

		public byte[] YCoordinate = new byte[64];

		public byte[] Hash = new byte[32];

		/**
		 * The count of meaningful bytes in Cipher; the 256-byte array is always sent in full.
		 */
		public NativeLong CipherLen;

		public byte[] Cipher = new byte[256];

		@Override
		protected List<String> getFieldOrder() {
			return Arrays.asList("XCoordinate", "YCoordinate", "Hash", "CipherLen", "Cipher");
		}

		public Struct_ECCCIPHERBLOB() {
			super();
		}

		/**
		 * Each array is checked against its preset length in declaration order, so the first wrong
		 * one stops construction; CipherLen is not checked against Cipher.
		 */
		public Struct_ECCCIPHERBLOB(byte[] XCoordinate, byte[] YCoordinate, byte[] Hash, NativeLong CipherLen,
				byte[] Cipher) {
			super();
			if ((XCoordinate.length != this.XCoordinate.length))
				throw new IllegalArgumentException("Wrong array size !");
			this.XCoordinate = XCoordinate;
			if ((YCoordinate.length != this.YCoordinate.length))
				throw new IllegalArgumentException("Wrong array size !");
			this.YCoordinate = YCoordinate;
			if ((Hash.length != this.Hash.length))
				throw new IllegalArgumentException("Wrong array size !");
			this.Hash = Hash;
			this.CipherLen = CipherLen;
			if ((Cipher.length != this.Cipher.length))
				throw new IllegalArgumentException("Wrong array size !");
			this.Cipher = Cipher;
		}

		public static class ByReference extends Struct_ECCCIPHERBLOB implements Structure.ByReference {
		};

		public static class ByValue extends Struct_ECCCIPHERBLOB implements Structure.ByValue {
		};
	}

	/**
	 * Two 64-byte arrays with no other fields, so the struct is exactly 128 bytes on every
	 * platform.
	 */
	public static class Struct_ECCSIGNATUREBLOB extends Structure {
		public byte[] r = new byte[64];

		public byte[] s = new byte[64];

		@Override
		protected List<String> getFieldOrder() {
			return Arrays.asList("r", "s");
		}

		public Struct_ECCSIGNATUREBLOB() {
			super();
		}

		public Struct_ECCSIGNATUREBLOB(byte[] r, byte[] s) {
			super();
			if ((r.length != this.r.length))
				throw new IllegalArgumentException("Wrong array size !");
			this.r = r;
			if ((s.length != this.s.length))
				throw new IllegalArgumentException("Wrong array size !");
			this.s = s;
		}

		public static class ByReference extends Struct_ECCSIGNATUREBLOB implements Structure.ByReference {
		};

		public static class ByValue extends Struct_ECCSIGNATUREBLOB implements Structure.ByValue {
		};
	}

	/**
	 * With a 4-byte NativeLong the struct is 32 + 3 × 4 = 44 bytes, and it is used both by value
	 * for the cipher Init calls and by pointer for SKF_MacInit.
	 */
	public static class Struct_BLOCKCIPHERPARAM extends Structure {
		public byte[] IV = new byte[32];

		/**
		 * IVLen states how many of the 32 IV bytes are used; the full array is always transferred.
		 */
		public NativeLong IVLen;

		public NativeLong PaddingType;

		public NativeLong FeedBitLen;

		@Override
		protected List<String> getFieldOrder() {
			return Arrays.asList("IV", "IVLen", "PaddingType", "FeedBitLen");
		}

		public Struct_BLOCKCIPHERPARAM() {
			super();
		}

		public Struct_BLOCKCIPHERPARAM(byte[] IV, NativeLong IVLen, NativeLong PaddingType, NativeLong FeedBitLen) {
			super();
			if ((IV.length != this.IV.length))
				throw new IllegalArgumentException("Wrong array size !");
			this.IV = IV;
			this.IVLen = IVLen;
			this.PaddingType = PaddingType;
			this.FeedBitLen = FeedBitLen;
		}

		public static class ByReference extends Struct_BLOCKCIPHERPARAM implements Structure.ByReference {
		};

		public static class ByValue extends Struct_BLOCKCIPHERPARAM implements Structure.ByValue {
		};
	}

	/**
	 * Combines three NativeLongs, a 64-byte array and two whole nested structs laid out inline, so
	 * its size follows directly from the ECC blob sizes above.
	 */
	public static class SKF_ENVELOPEDKEYBLOB extends Structure {
		public NativeLong Version;

		public NativeLong ulSymmAlgID;

		public NativeLong ulBits;

		public byte[] cbEncryptedPriKey = new byte[64];

		/**
		 * The nested structs are embedded inline, and the constructor stores them without any null
		 * or size check.
		 */
		public Struct_ECCPUBLICKEYBLOB PubKey;

		public Struct_ECCCIPHERBLOB ECCCipherBlob;

		@Override
		protected List<String> getFieldOrder() {
			return Arrays.asList("Version", "ulSymmAlgID", "ulBits", "cbEncryptedPriKey", "PubKey", "ECCCipherBlob");
		}

		public SKF_ENVELOPEDKEYBLOB() {
			super();
		}

		public SKF_ENVELOPEDKEYBLOB(NativeLong Version, NativeLong ulSymmAlgID, NativeLong ulBits,
				byte[] cbEncryptedPriKey, Struct_ECCPUBLICKEYBLOB PubKey, Struct_ECCCIPHERBLOB ECCCipherBlob) {
			super();
			this.Version = Version;
			this.ulSymmAlgID = ulSymmAlgID;
			this.ulBits = ulBits;
			if ((cbEncryptedPriKey.length != this.cbEncryptedPriKey.length))
				throw new IllegalArgumentException("Wrong array size !");
			this.cbEncryptedPriKey = cbEncryptedPriKey;
			this.PubKey = PubKey;
			this.ECCCipherBlob = ECCCipherBlob;
		}

		public static class ByReference extends SKF_ENVELOPEDKEYBLOB implements Structure.ByReference {
		};

		public static class ByValue extends SKF_ENVELOPEDKEYBLOB implements Structure.ByValue {
		};
	}

	/**
	 * FileName is a fixed 32-byte inline array; only its length is checked by the constructor.
	 */
	public static class Struct_FILEATTRIBUTE extends Structure {
		public byte[] FileName = new byte[32];

		public NativeLong FileSize;

		public NativeLong ReadRights;

		public NativeLong WriteRights;

		@Override
		protected List<String> getFieldOrder() {
			return Arrays.asList("FileName", "FileSize", "ReadRights", "WriteRights");
		}

		public Struct_FILEATTRIBUTE() {
			super();
		}

		public Struct_FILEATTRIBUTE(byte[] FileName, NativeLong FileSize, NativeLong ReadRights, NativeLong WriteRights) {
			super();
			if ((FileName.length != this.FileName.length))
				throw new IllegalArgumentException("Wrong array size !");
			this.FileName = FileName;
			this.FileSize = FileSize;
			this.ReadRights = ReadRights;
			this.WriteRights = WriteRights;
		}

		public static class ByReference extends Struct_FILEATTRIBUTE implements Structure.ByReference {
		};

		public static class ByValue extends Struct_FILEATTRIBUTE implements Structure.ByValue {
		};
	}
}
