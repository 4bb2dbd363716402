/*
 * Wraps a native hardware key library, loaded through JNA, behind device enumeration, connection,
 * application opening, PIN query, verification and change, random generation, certificate export
 * and certificate parsing. Most operations come in two forms: a synchronous one that returns a
 * value, null or a native code, and a callback one that reports through onSuccess, onFail, or
 * onException with code -2. Two per-instance handles carry state between calls: phDev, written by
 * Connect and read by every device-level call, and hApp, rewritten by openApplication. The PIN and
 * certificate methods call openApplication themselves, so the working order is enumDev, Connect,
 * then those operations, then disConn.
 */
package com.bradevel.gui.api;

import com.bradevel.bean.ConfigureInfo;
import com.bradevel.bean.HTKeyDevInfo;
import com.bradevel.bean.HTPinInfo;
import com.bradevel.bean.HTUserCertInfo;
import com.bradevel.gui.MainFrame;
import com.bradevel.util.Utils;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.NativeLongByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.bouncycastle.asn1.x509.Certificate;

/**
 * Every native call goes through the static INSTANCE, and the handles it needs live in the two
 * reference fields below.
 */
public class HTKeyTool {
	
	/**
	 * Device handle. SKF_ConnectDev writes it, and enumeration of applications, random generation
	 * and disconnect read it.
	 */
	private SoftReference<PointerByReference> phDev = new SoftReference<PointerByReference>(new PointerByReference());

	/**
	 * Application handle. It starts empty, so the first openApplication skips the close step. Each
	 * later open replaces it.
	 */
	private SoftReference<PointerByReference> hApp = new SoftReference<PointerByReference>(new PointerByReference());

	/**
	 * Optional hook. verifyPin and changePin call it with the remaining retry count only when the
	 * native call fails. Null means nobody is told.
	 */
	private getRetryCountListener retryCountListener;
	

	/**
	 * Shared by all instances. It stays null unless the configured library path is non-empty.
	 */
	private static SKFAPILibrary INSTANCE =null;
	
	static{

		// Reads the configuration from the directory holding MainFrame's class resources before
		// looking up the native library path.
		Utils.parseConfigureInfo(MainFrame.class.getResource("").getPath());
		String SKF_SO_PATH= Utils.noteConfigureInfo.get(ConfigureInfo.CONFIGURE_SKF_SO_PATH);
		if(!Utils.isTextNull(SKF_SO_PATH)){
			// Binds each SKFAPILibrary method to the exported function of the same name in the
			// library at that path.
			INSTANCE = Native.load(SKF_SO_PATH,SKFAPILibrary.class);
		}
	}
	
	/**
	 * 枚举设备（同步执行）
	 * @return
	 */
	public ArrayList<String> enumDev(){
		// Returns the device names that begin with the fixed prefix. It returns null on a native
		// error and also when no name carries that prefix.
		int rv = -1;
		SoftReference<IntByReference> pulSize = new SoftReference<IntByReference>(new IntByReference(4096));
		SoftReference<ByteBuffer> names = new  SoftReference<ByteBuffer>(ByteBuffer.wrap(new byte[4096]));
		String strName = null;
		// pulSize goes in as the buffer capacity, and the native call overwrites it with the
		// number of bytes it used.
		rv = INSTANCE.SKF_EnumDev(false, names.get(), pulSize.get());
		// The array is sized from the length reported by the enumeration call, and the loop below
		// copies exactly that many bytes out of the 4096-byte buffer.
		byte[] name = new byte[pulSize.get().getValue()];
		// A reported length still equal to the full 4096 capacity is handled like a failure, as is
		// any nonzero rv.
		if(rv == 0 && pulSize.get().getValue() !=4096 ){
			if(names!=null){
				for(int i=0;i<pulSize.get().getValue();i++){
					name[i]=names.get().array()[i];
				}
			}
			strName = new String(name);
			System.out.println("枚举到设备信息："+strName);
			if(strName.contains("Haitai")){
				ArrayList<String> nodeList = new ArrayList<String>();
				// Worked example with prefix P: bytes "P1\0P2\0" split to ["", "1\0", "2\0"]. The
				// empty piece is skipped, the prefix is put back, and trim strips the trailing
				// NUL, giving ["P1", "P2"].
				String[] strNames = strName.split("Haitai");
				if (strNames != null && strNames.length > 0) {
					for (int i = 0; i < strNames.length; i++) {
						if(strNames[i]!=null&&!"".equals(strNames[i])){
							strNames[i]="Haitai"+strNames[i];
							nodeList.add(strNames[i].trim());
						}
					}
					return nodeList;
				}else{
					return nodeList;
				}
			}else{
				return null;
			}
		}else{
			System.out.println("操作失败"+rv);
		}
		return null;
	}

	/**
	 * 枚举设备（回调方式）
	 * @param onKeyFuncListener
	 */
	public void enumDev(OnKeyFuncListener<ArrayList<String>> onKeyFuncListener){
		// With no listener the method returns before touching the library.
		if (onKeyFuncListener == null)
			return;
		try{
			int rv = -1;
			SoftReference<IntByReference> pulSize = new SoftReference<IntByReference>(new IntByReference(4096));
			SoftReference<ByteBuffer> names = new  SoftReference<ByteBuffer>(ByteBuffer.wrap(new byte[4096]));
			String strName = null;
			rv = INSTANCE.SKF_EnumDev(false, names.get(), pulSize.get());
			byte[] name = new byte[pulSize.get().getValue()];
			if(rv == 0 && pulSize.get().getValue() !=4096 ){
				if(names!=null){
					for(int i=0;i<pulSize.get().getValue();i++){
						name[i]=names.get().array()[i];
					}
				}
				strName = new String(name);
				System.out.println("枚举到设备信息："+strName);
				if(strName.contains("Haitai")){
					ArrayList<String> nodeList = new ArrayList<String>();
					String[] strNames = strName.split("Haitai");
					if(strNames != null  &&  strNames.length > 0){
						for(int i=0;i<strNames.length;i++){
							if(strNames[i]!=null&&!"".equals(strNames[i])){
								strNames[i]="Haitai"+strNames[i];
								nodeList.add(strNames[i].trim());
							}
						}
					}
					// Reports success with the list even if every split piece was empty.
					onKeyFuncListener.onSuccess(nodeList);
				}else{
					// Code -1 means names came back but none had the prefix. Code rv, reported
					// below, is the native error.
					onKeyFuncListener.onFail(-1,"未枚举到设备！");
				}
			}else{
				onKeyFuncListener.onFail(rv,"枚举设备失败，请查看错误码！");
				System.out.println("操作失败"+rv);
			}
		}catch (Exception e){
			// Any exception raised along the way becomes onException with code -2 and its message.
			onKeyFuncListener.onException(-2,e.getMessage());
		}
	}


	/**
	 * 等待设备插拔
	 * @return
	 */
	public HTKeyDevInfo waitForDevEvent(){
		// Returns a blank HTKeyDevInfo, never null, when the wait fails or reports event 0.
		HTKeyDevInfo devInfo = null;
		//入参为4096长度的空数组
		SoftReference<ByteBuffer> szDevName=new SoftReference<ByteBuffer>(ByteBuffer.wrap(new byte[4096]));
		SoftReference<IntByReference> pulDevNameLen = new  SoftReference<IntByReference>(new IntByReference(4096));
		SoftReference<IntByReference> pulEvent = new  SoftReference<IntByReference>(new IntByReference(1));
		// pulDevNameLen enters as the 4096-byte capacity and returns the name length. pulEvent
		// returns the event kind.
		int result=INSTANCE.SKF_WaitForDevEvent(szDevName.get(),pulDevNameLen.get(),pulEvent.get());
		devInfo = new HTKeyDevInfo();
		if(result==0&&pulEvent.get().getValue()!=0){ //等待成功，并且有变动
			devInfo = new HTKeyDevInfo();
			int devNameLen=pulDevNameLen.get().getValue();
			devInfo.setDevNameLen(devNameLen);
			//拷贝指定长度的设备名称
			byte[] devNameBytes=new byte[devNameLen];
			// Copies exactly the reported name length out of the fixed buffer.
			System.arraycopy(szDevName.get().array(), 0, devNameBytes, 0, devNameLen);
			String devName = new String(devNameBytes);
			devInfo.setDevName(devName);
			devInfo.setDevState(pulEvent.get().getValue()); //两个事件1:插设备，2:拔设备
		}
		return devInfo;
	}

	/**
	 * 获取Pin信息（同步执行）
	 */
	public HTPinInfo getKeyPinInfo() {
	  // Every PIN and certificate operation reopens the application first, closing the one opened
	  // before, so hApp always holds the handle from the most recent open.
	  boolean isOpenApp= openApplication();
		// Reads info for the user PIN on the application just opened. It returns null both when
		// the open fails and when the query fails.
		if(isOpenApp){ //应用已打开
			SoftReference<NativeLong> ulPINType = new SoftReference<NativeLong>(new NativeLong());
			ulPINType.get().setValue(SKFAPILibrary.USER_TYPE); //1为用户pin码
			SoftReference<NativeLongByReference> pulMaxRetryCount = new SoftReference<NativeLongByReference>(new NativeLongByReference());
			SoftReference<NativeLongByReference> pulRemainRetryCount = new SoftReference<NativeLongByReference>(new NativeLongByReference());
			IntByReference pbDefaultPin=new IntByReference();
			// The max count, remaining count and default-PIN flag are all out-parameters filled by
			// this call.
			int result= INSTANCE.SKF_GetPINInfo(hApp.get().getValue(),ulPINType.get(),pulMaxRetryCount.get(),pulRemainRetryCount.get(),pbDefaultPin);
			if(result==0){ //获取Pin码信息成功
				HTPinInfo htPinInfo = new HTPinInfo();
				// Any nonzero flag counts as true.
				htPinInfo.setDefaultPin(pbDefaultPin.getValue()!=0);
				htPinInfo.setPinMaxRetryCount(pulMaxRetryCount.get().getValue().intValue());
				htPinInfo.setPinRemainRetryCount(pulRemainRetryCount.get().getValue().intValue());
				htPinInfo.setPinType(ulPINType.get().intValue());
				return htPinInfo;
			}else{
				return null;
			}
		}else{
			return null;
		}
	}

	/**
	 * 获取Pin信息（回调方式）
	 */
	public void getKeyPinInfo(OnKeyFuncListener<HTPinInfo> onKeyFuncListener) {
		if(onKeyFuncListener==null)
			return;
		try{
			boolean isOpenApp= openApplication();
			if(isOpenApp){
				SoftReference<NativeLong> ulPINType = new SoftReference<NativeLong>(new NativeLong());
				ulPINType.get().setValue(SKFAPILibrary.USER_TYPE); //1为用户pin码
				SoftReference<NativeLongByReference> pulMaxRetryCount = new SoftReference<NativeLongByReference>(new NativeLongByReference());
				SoftReference<NativeLongByReference> pulRemainRetryCount = new SoftReference<NativeLongByReference>(new NativeLongByReference());
				IntByReference pbDefaultPin=new IntByReference();
				int result= INSTANCE.SKF_GetPINInfo(hApp.get().getValue(),ulPINType.get(),pulMaxRetryCount.get(),pulRemainRetryCount.get(),pbDefaultPin);
				if(result==0){ //获取Pin码信息成功
					HTPinInfo htPinInfo = new HTPinInfo();
					htPinInfo.setDefaultPin(pbDefaultPin.getValue()!=0);
					htPinInfo.setPinMaxRetryCount(pulMaxRetryCount.get().getValue().intValue());
					htPinInfo.setPinRemainRetryCount(pulRemainRetryCount.get().getValue().intValue());
					htPinInfo.setPinType(ulPINType.get().intValue());
					onKeyFuncListener.onSuccess(htPinInfo);
				}else
					onKeyFuncListener.onFail(result,"获取PIN信息失败！");
			}else
				onKeyFuncListener.onFail(-1,"无法打开应用，功能使用失败！");
		}catch(Exception e){
			onKeyFuncListener.onException(-2,e.getMessage());
		}
	}
	
	/**
	 * 连接设备（同步执行）
	 * @param devname
	 * @return
	 */
	public int Connect(String devname){
		// Returns 0 on success or the native error code. The handle written into phDev is what
		// every later device call relies on.
		int rv = -1;
		// The name bytes use the platform default charset, with a terminating zero appended.
		SoftReference<ByteBuffer> szName = new SoftReference<ByteBuffer>(ByteBuffer.wrap((devname + "\0").getBytes()));
		// phDev's PointerByReference is the out-parameter, so a successful connect replaces the
		// handle this instance holds.
		rv = INSTANCE.SKF_ConnectDev(szName.get(),phDev.get());
		if(rv != 0 ){
			System.out.println("SKF_ConnectDev ERRO :"+rv);
			return rv;
		}
			return rv;
}
	
	/**
	 * 连接设备（回调方式）
	 * @param devname
	 */
	public void Connect(String devname,OnKeyFuncListener<Integer> onKeyFuncListener){
		try{
			int rv = -1;
			SoftReference<ByteBuffer> szName = new SoftReference<ByteBuffer>(ByteBuffer.wrap((devname + "\0").getBytes()));
			rv = INSTANCE.SKF_ConnectDev(szName.get(),phDev.get());
			if(rv != 0 ){
				System.out.println("SKF_ConnectDev ERRO :"+rv);
				// Failure is reported with the native code, and onSuccess receives 0.
				onKeyFuncListener.onFail(rv,"Ukey连接失败！");
				return;
			}
			onKeyFuncListener.onSuccess(rv);
		}catch (Exception e){
			onKeyFuncListener.onException(-2,e.getMessage());
		}
	}
	
	/**
	 * 打开应用
	 * @return
	 */
	public boolean openApplication(){
		// Enumerates applications on the connected device and opens one. Before opening, it closes
		// whatever hApp held. It returns false on either native failure.
		int rv = -1;
		String szAppName = null;
		// Capacity of 512 bytes, which the enumeration call overwrites with the length it used.
		SoftReference<IntByReference> pulSize = new SoftReference<IntByReference>(new IntByReference(512));
		SoftReference<ByteBuffer> szAppNames = new  SoftReference<ByteBuffer>(ByteBuffer.wrap(new byte[512]));
		rv = INSTANCE.SKF_EnumApplication(phDev.get().getValue(), szAppNames.get(), pulSize.get());
		if(rv != 0 ){
			System.out.println("SKF_EnumApplication ERRO :"+rv);
			return false;
		}
		// The name passed to the open call is built from every byte the enumeration reported, in
		// the platform default charset.
		szAppName = new String(szAppNames.get().array(),0,pulSize.get().getValue());
		if(hApp.get().getValue()!=null){ //关闭上次打开的应用
			INSTANCE.SKF_CloseApplication(hApp.get().getValue());
			// Cleared right after closing so hApp never holds a closed handle while the new open
			// is attempted.
			hApp.get().setValue(null);
		}
		// hApp's PointerByReference receives the new application handle.
		rv = INSTANCE.SKF_OpenApplication(phDev.get().getValue(), szAppName, hApp.get());
		if(rv != 0 ){
			System.out.println("SKF_OpenApplication ERRO :"+rv);
			return false;
		}else{
			return true;
		}
	}

	/**
	 * 打开应用（回调方式）
	 */
	public void openApplication(OnKeyFuncListener<Boolean> onKeyFuncListener){
		// Same steps as openApplication. Each failure point reports its own native code and
		// message.
		if(onKeyFuncListener == null)
			return;
		try{
			int rv = -1;
			String szAppName = null;
			SoftReference<IntByReference> pulSize = new SoftReference<IntByReference>(new IntByReference(512));
			SoftReference<ByteBuffer> szAppNames = new  SoftReference<ByteBuffer>(ByteBuffer.wrap(new byte[512]));
			rv = INSTANCE.SKF_EnumApplication(phDev.get().getValue(), szAppNames.get(), pulSize.get());
			if(rv != 0 ){
				System.out.println("SKF_EnumApplication ERRO :"+rv);
				onKeyFuncListener.onFail(rv,"枚举应用失败！");
				return;
			}
			szAppName = new String(szAppNames.get().array(),0,pulSize.get().getValue());
			if(hApp.get().getValue()!=null){ //关闭上次打开的应用
				INSTANCE.SKF_CloseApplication(hApp.get().getValue());
				hApp.get().setValue(null);
			}
			rv = INSTANCE.SKF_OpenApplication(phDev.get().getValue(), szAppName, hApp.get());
			if(rv != 0 ){
				System.out.println("SKF_OpenApplication ERRO :"+rv);
				onKeyFuncListener.onFail(rv,"打开应用失败！");
				return;
			}else{
				onKeyFuncListener.onSuccess(true);
			}
		}catch (Exception e){
			onKeyFuncListener.onException(-2,e.getMessage());
		}
	}
	
	/**
	 * 获取随机数
	 * @return
	 */
	public String getRandom(){
		int rv = -1;
		// Asks the device for 8 random bytes using the device handle, so only Connect is needed,
		// not an open application.
		byte[] pbRandom = new byte[8];
		int ulRandomLen = 8;
		String Random = null;
		rv = INSTANCE.SKF_GenRandom(phDev.get().getValue(), pbRandom, ulRandomLen);
		// pbRandom is never null here, so the result depends on rv alone. On failure the method
		// returns null.
		if(rv == 0 && pbRandom !=null ){
			Random = Utils.byteToHexString(pbRandom);
			return Random;
		}else{
			return Random;
		}
	}
	
	/**
	 * 获取随机数（回调方式）
	 */
	public void getRandom(OnKeyFuncListener<String> onKeyFuncListener){
		if(onKeyFuncListener == null)
			return;
		try{
			int rv = -1;
			byte[] pbRandom = new byte[8];
			int ulRandomLen = 8;
			String Random = null;
			rv = INSTANCE.SKF_GenRandom(phDev.get().getValue(), pbRandom, ulRandomLen);
			if(rv == 0 && pbRandom !=null ){
				Random = Utils.byteToHexString(pbRandom);
				onKeyFuncListener.onSuccess(Random);
			}else{
				onKeyFuncListener.onFail(rv,"获取随机数失败！");
			}
		}catch (Exception e){
			onKeyFuncListener.onException(-2,e.getMessage());
		}
	}
	
	/**
	 * 校验密码（同步执行）
	 * @param szPIN  密码
	 * @return
	 */
	public int verifyPin(String szPIN) {
		// Returns the native code, or -1 when the application cannot be opened.
		boolean isOpenApp= openApplication();
		if(isOpenApp){
			SoftReference<IntByReference> pulRetryCount = new SoftReference<IntByReference>(new IntByReference());
			// The PIN is sent as NUL-terminated bytes in the platform default charset, the same
			// encoding Connect uses for device names.
			SoftReference<ByteBuffer> szzPin = new SoftReference<ByteBuffer>(ByteBuffer.wrap((szPIN + "\0").getBytes()));
			// pulRetryCount is an out-parameter holding the remaining attempts after the check.
			int rv = INSTANCE.SKF_VerifyPIN(hApp.get().getValue(),SKFAPILibrary.USER_TYPE, szzPin.get(), pulRetryCount.get());
			if(rv != 0){
				if(retryCountListener!=null)
					retryCountListener.RetryCountListener(pulRetryCount.get().getValue());
			}
			return rv;
		}
		return -1;
	}


	/**
	 * 校验密码（回调方式）
	 * @param szPIN  密码
	 */
	public void verifyPin(String szPIN,OnKeyFuncListener<Integer> onKeyFuncListener) {
		if(onKeyFuncListener == null)
			return;
		try {
			boolean isOpenApp= openApplication();
			if(isOpenApp){
				SoftReference<IntByReference> pulRetryCount = new SoftReference<IntByReference>(new IntByReference());
				SoftReference<ByteBuffer> szzPin = new SoftReference<ByteBuffer>(ByteBuffer.wrap((szPIN + "\0").getBytes()));
				int rv = INSTANCE.SKF_VerifyPIN(hApp.get().getValue(),SKFAPILibrary.USER_TYPE, szzPin.get(), pulRetryCount.get());
				if(rv != 0){
					if(retryCountListener!=null)
						retryCountListener.RetryCountListener(pulRetryCount.get().getValue());
					// The failure message embeds the remaining attempt count from that
					// out-parameter.
					onKeyFuncListener.onFail(rv,"PIN码校验失败，剩余"+pulRetryCount.get().getValue()+"次！");
				}else
					onKeyFuncListener.onSuccess(rv);
			}else
				onKeyFuncListener.onFail(-1,"未打开应用，功能使用失败！");
		}catch (Exception e){
			onKeyFuncListener.onException(-2,e.getMessage());
		}
	}
	
	/**
	 * 修改密码（同步执行）
	 * @param oldPin  原密码
	 * @param NewPin 新密码
	 */
	public int changePin(String oldPin,String NewPin) {
		// Returns the native code, or -1 when the application cannot be opened. Like verifyPin, it
		// reports the retry count only on failure.
		boolean isOpenApp= openApplication();
		if(isOpenApp){
			SoftReference<IntByReference> pulRetryCount = new SoftReference<IntByReference>(new IntByReference());
			// Unlike verifyPin, both PINs are passed as Java strings, leaving conversion to native
			// text to JNA's String mapping.
			int	rv = INSTANCE.SKF_ChangePIN(hApp.get().getValue(),SKFAPILibrary.USER_TYPE, oldPin, NewPin, pulRetryCount.get());
			if(rv != 0){
				if(retryCountListener!=null)
					retryCountListener.RetryCountListener(pulRetryCount.get().getValue());
			}
			return rv;
		}
		return -1;
	}
	
	/**
	 * 修改密码（回调方式）
	 * @param oldPin  原密码
	 * @param NewPin 新密码
	 */
	public void changePin(String oldPin,String NewPin, OnKeyFuncListener<Integer> onKeyFuncListener) {
		if(onKeyFuncListener == null)
			return;
		try {
			boolean isOpenApp= openApplication();
			if(isOpenApp){
				SoftReference<IntByReference> pulRetryCount = new SoftReference<IntByReference>(new IntByReference());
				int rv = INSTANCE.SKF_ChangePIN(hApp.get().getValue(),SKFAPILibrary.USER_TYPE, oldPin, NewPin, pulRetryCount.get());
				if(rv != 0){
					if(retryCountListener!=null)
						retryCountListener.RetryCountListener(pulRetryCount.get().getValue());
					// The retry hook runs before onFail, so both see the same failure.
					onKeyFuncListener.onFail(rv,"PIN码修改失败！");
				}else{
					onKeyFuncListener.onSuccess(rv);
				}
			}else
				onKeyFuncListener.onFail(-1,"未打开应用，功能使用失败！");
		}catch (Exception e){
			onKeyFuncListener.onException(-2,e.getMessage());
		}
	}
	
	/**
	 * 读取加密证书（同步执行）
	 * @return
	 */
	public HTUserCertInfo readEncCert(){
		// Returns null if the application cannot be opened or container enumeration fails.
		// Otherwise it returns the first container's parsed certificate, or a blank HTUserCertInfo
		// when no container exports one.
		boolean isOpenApp= openApplication();
		if(isOpenApp){
			byte[] Cert = null;
			HTUserCertInfo CertInfo = new HTUserCertInfo();
			// One 2048-byte buffer is reused for every export attempt. Only the reported length is
			// copied out of it.
			byte[] pbCertData= new byte[2048];
			SoftReference<ByteBuffer> enumContainerName = new SoftReference<ByteBuffer>(ByteBuffer.wrap(new byte[1024]));
			SoftReference<IntByReference> pulSize = new SoftReference<IntByReference>(new IntByReference(1024));
			int rv = INSTANCE.SKF_EnumContainer(hApp.get().getValue(), enumContainerName.get(), pulSize.get());
			if(rv != 0 ){
				System.out.println("SKF_EnumContainer error : "+rv);
				return null;
			}
			// A length below 2 cannot hold the two-byte list terminator stripped below.
			if(pulSize.get().getValue()<2){
				System.out.println("SKF_EnumContainer error : "+"pulSize.getValue() < 2");
				return null;
			}
			
			// Worked example: "a\0b\0\0" reported as 5 bytes keeps 3 bytes, "a\0b", which the
			// split turns into ["a", "b"].
			byte[] szContainerName=new byte[pulSize.get().getValue()-2];
			System.arraycopy(enumContainerName.get().array(), 0, szContainerName, 0, szContainerName.length);
			String szContainerNames = new String(szContainerName);
			String[] containerNameArr=szContainerNames.split("\0");
			if(containerNameArr!=null){
				// A single handle holder is reused for each container opened in turn.
				SoftReference<PointerByReference> hCon = new SoftReference<PointerByReference>(new PointerByReference());
				for(String name:containerNameArr){
					SoftReference<ByteBuffer> container  = new SoftReference<ByteBuffer>(ByteBuffer.wrap((name + "\0").getBytes()));
					// A container that fails to open is skipped without any report.
					rv = INSTANCE.SKF_OpenContainer(hApp.get().getValue(), container.get(), hCon.get());
					if(rv == 0){
						SoftReference<ByteBuffer> pbCert  = new SoftReference<ByteBuffer>(ByteBuffer.wrap(pbCertData));
						SoftReference<IntByReference> pulCertLen= new SoftReference<IntByReference>(new IntByReference(2048));
						// The false flag is the only difference from readSignCert, which passes
						// true.
						rv = INSTANCE.SKF_ExportCertificate(hCon.get().getValue(), false,pbCert.get(), pulCertLen.get());
						if(rv == 0){
							Cert=new byte[pulCertLen.get().getValue()];
							System.arraycopy(pbCertData, 0, Cert, 0, Cert.length);
							if(Cert !=null && Cert.length!=0){
								CertInfo =resolveCert(Cert);
							}
							rv = INSTANCE.SKF_CloseContainer(hCon.get().getValue());
							// The container is closed before returning, so no container stays open
							// after a hit.
							return CertInfo;
						}
						// Closes a container whose export failed before trying the next name.
						INSTANCE.SKF_CloseContainer(hCon.get().getValue());
					}
				}
				// Reached when no container exported a certificate, leaving the blank info object.
				return CertInfo;
			}
			return CertInfo;
		}
		return null;
	}
	
	/**
	 * 读取加密证书（回调方式）
	 */
	public void readEncCert(OnKeyFuncListener<HTUserCertInfo> onKeyFuncListener){
		if(onKeyFuncListener == null)
			return;
		try {
			boolean isOpenApp = openApplication();
			if (isOpenApp) {
				byte[] Cert = null;
				HTUserCertInfo CertInfo = new HTUserCertInfo();
				byte[] pbCertData = new byte[2048];
				SoftReference<ByteBuffer> enumContainerName = new SoftReference<ByteBuffer>(ByteBuffer.wrap(new byte[1024]));
				SoftReference<IntByReference> pulSize = new SoftReference<IntByReference>(new IntByReference(1024));
				int rv = INSTANCE.SKF_EnumContainer(hApp.get().getValue(), enumContainerName.get(), pulSize.get());
				if (rv != 0) {
					System.out.println("SKF_EnumContainer error : " + rv);
					onKeyFuncListener.onFail(rv,"枚举容器失败！");
					return;
				}
				if (pulSize.get().getValue() < 2) {
					System.out.println("SKF_EnumContainer error : " + "pulSize.getValue() < 2");
					// rv is 0 at this point, so the code delivered with this failure is 0.
					onKeyFuncListener.onFail(rv,"枚举容器信息错误！");
					return;
				}

				byte[] szContainerName = new byte[pulSize.get().getValue() - 2];
				System.arraycopy(enumContainerName.get().array(), 0, szContainerName, 0, szContainerName.length);
				String szContainerNames = new String(szContainerName);
				String[] containerNameArr = szContainerNames.split("\0");
				if (containerNameArr != null) {
					SoftReference<PointerByReference> hCon = new SoftReference<PointerByReference>(new PointerByReference());
					for (String name : containerNameArr) {
						SoftReference<ByteBuffer> container = new SoftReference<ByteBuffer>(ByteBuffer.wrap((name + "\0").getBytes()));
						rv = INSTANCE.SKF_OpenContainer(hApp.get().getValue(), container.get(), hCon.get());
						if (rv == 0) {
							SoftReference<ByteBuffer> pbCert = new SoftReference<ByteBuffer>(ByteBuffer.wrap(pbCertData));
							SoftReference<IntByReference> pulCertLen = new SoftReference<IntByReference>(new IntByReference(2048));
							rv = INSTANCE.SKF_ExportCertificate(hCon.get().getValue(), false, pbCert.get(), pulCertLen.get());
							if (rv == 0) {
								Cert = new byte[pulCertLen.get().getValue()];
								System.arraycopy(pbCertData, 0, Cert, 0, Cert.length);
								if (Cert != null && Cert.length != 0) {
									CertInfo = resolveCert(Cert);
								}
								rv = INSTANCE.SKF_CloseContainer(hCon.get().getValue());
								// break instead of return lets the shared onSuccess below report
								// the result.
								break;
							}
							INSTANCE.SKF_CloseContainer(hCon.get().getValue());
						}
					}
				}
				// Also runs when no container yielded a certificate, delivering the blank
				// HTUserCertInfo.
				onKeyFuncListener.onSuccess(CertInfo);
			}else
				onKeyFuncListener.onFail(-1,"未打开应用，功能使用失败！");
		} catch (Exception e) {
			onKeyFuncListener.onException(-2,e.getMessage());
		}
	}

	/**
	 * 读取签名证书（同步执行）
	 * @return
	 */
	public HTUserCertInfo readSignCert(){
		// Same flow as readEncCert. The only difference is the true flag passed to
		// SKF_ExportCertificate.
		boolean isOpenApp= openApplication();
		if(isOpenApp){
			byte[] Cert = null;
			HTUserCertInfo CertInfo = new HTUserCertInfo();
			byte[] pbCertData= new byte[2048];
			SoftReference<ByteBuffer> enumContainerName = new SoftReference<ByteBuffer>(ByteBuffer.wrap(new byte[1024]));
			SoftReference<IntByReference> pulSize = new SoftReference<IntByReference>(new IntByReference(1024));
			int rv = INSTANCE.SKF_EnumContainer(hApp.get().getValue(), enumContainerName.get(), pulSize.get());
			if(rv != 0 ){
				System.out.println("SKF_EnumContainer error : "+rv);
				return null;
			}
			if(pulSize.get().getValue()<2){
				System.out.println("SKF_EnumContainer error : "+"pulSize.getValue() < 2");
				return null;
			}
			
			byte[] szContainerName=new byte[pulSize.get().getValue()-2];
			System.arraycopy(enumContainerName.get().array(), 0, szContainerName, 0, szContainerName.length);
			String szContainerNames = new String(szContainerName);
			String[] containerNameArr=szContainerNames.split("\0");
			if(containerNameArr!=null){
				SoftReference<PointerByReference> hCon = new SoftReference<PointerByReference>(new PointerByReference());
				for(String name:containerNameArr){
					SoftReference<ByteBuffer> container  = new SoftReference<ByteBuffer>(ByteBuffer.wrap((name + "\0").getBytes()));
					rv = INSTANCE.SKF_OpenContainer(hApp.get().getValue(), container.get(), hCon.get());
					if(rv == 0){
						SoftReference<ByteBuffer> pbCert  = new SoftReference<ByteBuffer>(ByteBuffer.wrap(pbCertData));
						SoftReference<IntByReference> pulCertLen= new SoftReference<IntByReference>(new IntByReference(2048));
						// true selects the other certificate kind from the one readEncCert
						// exports.
						rv = INSTANCE.SKF_ExportCertificate(hCon.get().getValue(), true,pbCert.get(), pulCertLen.get());
						if(rv == 0){
							Cert=new byte[pulCertLen.get().getValue()];
							System.arraycopy(pbCertData, 0, Cert, 0, Cert.length);
							if(Cert !=null && Cert.length!=0){
								CertInfo =resolveCert(Cert);
							}
							rv = INSTANCE.SKF_CloseContainer(hCon.get().getValue());
							return CertInfo;
						}
						INSTANCE.SKF_CloseContainer(hCon.get().getValue());
					}
				}
				return CertInfo;
			}
			return CertInfo;
		}
		return null;
	}
	
	/**
	 * 读取签名证书（回调方式）
	 */
	public void readSignCert(OnKeyFuncListener<HTUserCertInfo> onKeyFuncListener){
		if(onKeyFuncListener == null)
			return;
		try {
			boolean isOpenApp= openApplication();
			if(isOpenApp){
				byte[] Cert = null;
				HTUserCertInfo CertInfo = new HTUserCertInfo();
				byte[] pbCertData= new byte[2048];
				SoftReference<ByteBuffer> enumContainerName = new SoftReference<ByteBuffer>(ByteBuffer.wrap(new byte[1024]));
				SoftReference<IntByReference> pulSize = new SoftReference<IntByReference>(new IntByReference(1024));
				int rv = INSTANCE.SKF_EnumContainer(hApp.get().getValue(), enumContainerName.get(), pulSize.get());
				if(rv != 0 ){
					System.out.println("SKF_EnumContainer error : "+rv);
					onKeyFuncListener.onFail(rv,"枚举容器失败！");
					return;
				}
				if(pulSize.get().getValue()<2){
					System.out.println("SKF_EnumContainer error : "+"pulSize.getValue() < 2");
					onKeyFuncListener.onFail(rv,"枚举容器信息错误！");
					return;
				}

				byte[] szContainerName=new byte[pulSize.get().getValue()-2];
				System.arraycopy(enumContainerName.get().array(), 0, szContainerName, 0, szContainerName.length);
				String szContainerNames = new String(szContainerName);
				String[] containerNameArr=szContainerNames.split("\0");
				if(containerNameArr!=null){
					SoftReference<PointerByReference> hCon = new SoftReference<PointerByReference>(new PointerByReference());
					for(String name:containerNameArr){
						SoftReference<ByteBuffer> container  = new SoftReference<ByteBuffer>(ByteBuffer.wrap((name + "\0").getBytes()));
						rv = INSTANCE.SKF_OpenContainer(hApp.get().getValue(), container.get(), hCon.get());
						if(rv == 0){
							SoftReference<ByteBuffer> pbCert  = new SoftReference<ByteBuffer>(ByteBuffer.wrap(pbCertData));
							SoftReference<IntByReference> pulCertLen= new SoftReference<IntByReference>(new IntByReference(2048));
							// Export with the true flag, mirroring readSignCert.
							rv = INSTANCE.SKF_ExportCertificate(hCon.get().getValue(), true,pbCert.get(), pulCertLen.get());
							if(rv == 0){
								Cert=new byte[pulCertLen.get().getValue()];
								System.arraycopy(pbCertData, 0, Cert, 0, Cert.length);
								if(Cert !=null && Cert.length!=0){
									CertInfo =resolveCert(Cert);
								}
								rv = INSTANCE.SKF_CloseContainer(hCon.get().getValue());
								break;
							}
							INSTANCE.SKF_CloseContainer(hCon.get().getValue());
						}
					}
				}
				onKeyFuncListener.onSuccess(CertInfo);
			}else
				onKeyFuncListener.onFail(-1,"未打开应用，功能使用失败！");
		}catch (Exception e){
			onKeyFuncListener.onException(-2,e.getMessage());
		}
	}

	/**
	 * 证书解析，获取证书序列号，主题，公钥，有效期等等相关信息
	 * @param Certdata
	 * @return
	 */
	public HTUserCertInfo resolveCert(byte[] Certdata){
		// Parses DER certificate bytes with BouncyCastle and copies out the serial, subject, CN,
		// validity, public key data and issuer.
		HTUserCertInfo certInfoData = new HTUserCertInfo();
		Certificate cert = Certificate.getInstance(Certdata);
		String certSn ="";
		try {
			// substring(4) drops the first four hex characters. If the hex form uses two
			// characters per byte, that removes the INTEGER tag and a one-byte length, such as 02
			// 08 before an 8-byte serial. On IOException the serial stays empty.
			certSn = Utils.byteToHexString(cert.getSerialNumber().getEncoded()).substring(4);
		} catch (IOException e) {
			e.printStackTrace();
		}
		certInfoData.certSerial=certSn;
		certInfoData.subjectDN = cert.getSubject().toString();
		// Splits the subject on commas. Worked example: "C=XX,O=Org,CN=Name" yields certCN "Name".
		// When several parts match, the last one wins.
		String[] subjectdn = cert.getSubject().toString().split(",");
		for (int j=0;j<subjectdn.length;j++){
			if(subjectdn[j].contains("cn=")||subjectdn[j].contains("CN=")){
				certInfoData.certCN=subjectdn[j].substring(subjectdn[j].indexOf("=")+1, subjectdn[j].length());
			}
		}

		Date endDate = cert.getEndDate().getDate();
		if(endDate!=null){
			// SimpleDateFormat formats in the JVM's default time zone, so the printed times depend
			// on the host setting.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			certInfoData.certEndtime=formatter.format(endDate);
		}

		Date startDate = cert.getStartDate().getDate();
		if(startDate!=null){
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			certInfoData.certStarttime=formatter.format(startDate);
		}

		// Stores the subject public key bit string in its getString text form, not as raw bytes.
		certInfoData.publicKeyInfo = cert.getSubjectPublicKeyInfo().getPublicKeyData().getString();
		certInfoData.issuer = cert.getIssuer().toString();

		return certInfoData;
	}

	/**
	 * 断开设备，释放资源（同步执行）
	 */
	public void disConn() {
		// Disconnects the device and ignores the native result code.
		INSTANCE.SKF_DisConnectDev(phDev.get().getValue());
		// After clearing, get() on both references returns null for the rest of this instance's
		// life.
		hApp.clear();
		phDev.clear();
	}

	/**
	 * 断开设备，释放资源（回调方式）
	 */
	public void disConn(OnKeyFuncListener<Integer> onKeyFuncListener) {
		if (onKeyFuncListener == null)
			return;
		try {
			// The references are cleared below whether the disconnect succeeded or failed.
			int rv = INSTANCE.SKF_DisConnectDev(phDev.get().getValue());
			if(rv == 0)
				onKeyFuncListener.onSuccess(rv);
			else
				onKeyFuncListener.onFail(rv,"Ukey断开失败！");
			hApp.clear();
			phDev.clear();
		}catch (Exception e){
			onKeyFuncListener.onException(-2,e.getMessage());
		}
	}
	
	/**
	 * 失败回调接口
	 * @param listener
	 */
	public void setRetryCountListener(getRetryCountListener listener){
		// Replaces any earlier hook. Passing null turns retry reporting off.
		this.retryCountListener=listener;
	}

	/**
	 * Callback for retry counts. It receives the remaining attempt count after a failed verifyPin
	 * or changePin.
	 */
	public interface getRetryCountListener {
		void RetryCountListener(int retryCount);
	}
}
