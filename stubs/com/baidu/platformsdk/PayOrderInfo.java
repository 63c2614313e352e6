// Stand-in for Baidu's game SDK, which can't be had here: only the members the adapter calls.
// It keeps only the order serial, the one field that the adapter reads back.
package com.baidu.platformsdk;

public class PayOrderInfo {

    private String cooperatorOrderSerial;

    public void setCpUid(String cpUid) {
    }

    public String getCooperatorOrderSerial() {
        return cooperatorOrderSerial;
    }

    public void setCooperatorOrderSerial(String cooperatorOrderSerial) {
        this.cooperatorOrderSerial = cooperatorOrderSerial;
    }

    public void setProductName(String productName) {
    }

    public void setTotalPriceCent(long totalPriceCent) {
    }

    public void setRatio(int ratio) {
    }

    public void setExtInfo(String extInfo) {
    }
}
