package com.ixnelin.bslogo.bkts;

/* Servis adresleri: kodun sabit adresleri, bir sistem özelliği başka yeri göstermedikçe */
class servis_adresleri {
    static final String LOGO_MERKEZ = System.getProperty("bkts.logo.merkez", "http://203.0.113.10:8090/LogoTransferService/service");
    static final String BKTS = System.getProperty("bkts.servis", "http://203.0.113.10:5555/ws/BKST_EXT.Services:BKST_EXT_READ_SERVICE");
}
