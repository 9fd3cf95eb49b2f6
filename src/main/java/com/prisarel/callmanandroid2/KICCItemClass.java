/*
 * Holds one card transaction record as text fields, plus a few fields of this app's own such as
 * the call destination, job status, cancel date and call id. Each field starts as an empty string.
 * Each setter trims its argument, and a null argument makes trim throw, which the catch turns into
 * an empty string. So once a field has been set it is never null, and the getters shown return an
 * empty string rather than null before anything is set.
 */
package com.prisarel.callmanandroid2;

public class KICCItemClass {
    /**
     * Card transaction fields, each starting as an empty string so reading one before it is set
     * yields "" and not null.
     */
    private String TRAN_NO = "";
    private String TRAN_TYPE = "";
    private String CARD_NUM = "";
    private String CARD_NAME = "";
    private String TOTAL_AMOUNT = "";
    private String TAX = "";
    private String TIP = "";
    private String INSTALLMENT = "";
    private String RESULT_CODE = "";
    private String RESULT_MSG = "";
    private String APPROVAL_NUM = "";
    private String APPROVAL_DATE = "";
    private String ACQUIRER_CODE = "";
    private String ACQUIRER_NAME = "";
    private String ORDER_NUM = "";
    private String SHOP_TID = "";
    private String SHOP_BIZ_NUM = "";
    private String SHOP_NAME = "";
    private String SHOP_OWNER = "";
    private String SHOP_ADDRESS = "";
    private String SHOP_TEL = "";
    private String MERCHANT_NUM = "";
    private String CUSTOMER_CODE = "";
    private String ADD_FIELD = "";
    private String TRAN_SERIALNO = "";
    private String ORG_APPROVAL_NUM = "";

    /**
     * Fields kept for this app's own bookkeeping rather than taken from the card transaction.
     */
    private String _sStoreName = "";
    private String _sCallDest = "";
    private String _sJobStatus = "";
    private String _s14CancelDate = "";
    private String _sCallIdNoLink = "";

    public KICCItemClass(String tRAN_NO, String tRAN_TYPE, String cARD_NUM, String cARD_NAME) {

    }

    public KICCItemClass() {

    }

    public String getTRAN_TYPE() {
        try {
            return TRAN_TYPE;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Example: "  01 " is stored as "01", and null is stored as "".
     */
    public void setTRAN_TYPE(String argV) {
        try {
            TRAN_TYPE = argV.trim();
        } catch (Exception e) {
            TRAN_TYPE = "";
        }
    }

    public String getAPPROVAL_NUM() {
        try {
            return APPROVAL_NUM;
        } catch (Exception e) {
            return "";
        }
    }

    public void setAPPROVAL_NUM(String argV) {
        try {
            APPROVAL_NUM = argV.trim();
        } catch (Exception e) {
            APPROVAL_NUM = "";
        }
    }

    public String getCARD_NAME() {
        try {
            return CARD_NAME;
        } catch (Exception e) {
            return "";
        }
    }

    public void setCARD_NAME(String argV) {
        try {
            CARD_NAME = argV.trim();
        } catch (Exception e) {
            CARD_NAME = "";
        }
    }

    public String getCARD_NUM() {
        try {
            return CARD_NUM;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The card number is kept exactly as given apart from trimming; no masking or reformatting
     * happens here.
     */
    public void setCARD_NUM(String argV) {
        try {
            CARD_NUM = argV.trim();
        } catch (Exception e) {
            CARD_NUM = "";
        }
    }

    public String getRESULT_CODE() {
        try {
            return RESULT_CODE;
        } catch (Exception e) {
            return "";
        }
    }

    public void setRESULT_CODE(String argV) {
        try {
            RESULT_CODE = argV.trim();
        } catch (Exception e) {
            RESULT_CODE = "";
        }
    }



    public String getAPPROVAL_DATE() {
        try {
            return APPROVAL_DATE;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The approval date stays text; nothing here parses it or checks its format.
     */
    public void setAPPROVAL_DATE(String argV) {
        try {
            APPROVAL_DATE = argV.trim();
        } catch (Exception e) {
            APPROVAL_DATE = "";
        }
    }

    public String getTOTAL_AMOUNT() {
        try {
            return TOTAL_AMOUNT;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The amount stays text, so any arithmetic on it needs a conversion by the caller, as the
     * JTNet code does with ToolsClass.ToLong for its own item class.
     */
    public void setTOTAL_AMOUNT(String argV) {
        try {
            TOTAL_AMOUNT = argV.trim();
        } catch (Exception e) {
            TOTAL_AMOUNT = "";
        }
    }



    public String getSHOP_NAME() {
        try {
            return SHOP_NAME;
        } catch (Exception e) {
            return "";
        }
    }

    public void setSHOP_NAME(String argV) {
        try {
            SHOP_NAME = argV.trim();
        } catch (Exception e) {
            SHOP_NAME = "";
        }
    }

    public String getSHOP_BIZ_NUM() {
        try {
            return SHOP_BIZ_NUM;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The business number is only trimmed; formatting such as ToolsClass.BusinessNoFormat is not
     * applied here.
     */
    public void setSHOP_BIZ_NUM(String argV) {
        try {
            SHOP_BIZ_NUM = argV.trim();
        } catch (Exception e) {
            SHOP_BIZ_NUM = "";
        }
    }

    public String getCallDest() {
        try {
            return _sCallDest;
        } catch (Exception e) {
            return "";
        }
    }

    public void setCallDest(String argV) {
        try {
            _sCallDest = argV.trim();
        } catch (Exception e) {
            _sCallDest = "";
        }
    }

    public String getJobStatus() {
        try {
            return _sJobStatus;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The job status is stored trimmed, with no check against any fixed set of values.
     */
    public void setJobStatus(String argV) {
        try {
            _sJobStatus = argV.trim();
        } catch (Exception e) {
            _sJobStatus = "";
        }
    }

    public String getCallIdNoLink() {
        try {
            return _sCallIdNoLink;
        } catch (Exception e) {
            return "";
        }
    }

    public void setCallIdNoLink(String argV) {
        try {
            _sCallIdNoLink = argV.trim();
        } catch (Exception e) {
            _sCallIdNoLink = "";
        }
    }

    public String getCancelDate() {
        try {
            return _s14CancelDate;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Until this setter is called the cancel date reads as an empty string; passing null also
     * resets it to an empty string.
     */
    public void setCancelDate(String argV) {
        try {
            _s14CancelDate = argV.trim();
        } catch (Exception e) {
            _s14CancelDate = "";
        }
    }


}
