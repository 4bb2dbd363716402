package com.bradevel.bean;

import java.io.Serializable;

/**
 * <p>
 * Description: 用户认证证书信息
 */
public class HTUserCertInfo implements Serializable
{
    private static final long serialVersionUID = 100001;

    /**
     * Every field starts as an empty string rather than null, so readers can use it without a null
     * check.
     */
    public String certSerial = "";
    // 证书序列号
    public String publicKeyInfo = "";
    // 证书公钥
    public String issuer = "";
    // 颁发者DN 项
    public String certCN = "";
    // 证书拥有者CN 项
    public String subjectDN = "";
    // 证书拥有者DN 项
    public String certEndtime = "";
    // 证书结束时间
    public String certStarttime = "";
    // 证书开始时间
    public boolean isSign = false;
    // 证书用途
    public String certInfo = "";
    // 证书信息
    public String applicationName = "";
    // 证书应用名称
    public String containerName = "";
    // 容器名称
    public String serialNumber = "";
}
