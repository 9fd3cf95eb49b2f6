/*
 * Holds one call (order) as a mutable set of values: every field is a string except a long
 * registration timestamp. Each field has a getter and setter wrapped in try/catch. When the body
 * throws, a getter falls back to "" or "0", and a setter stores that fallback instead of the
 * argument. Some setters normalize input on the way in: they strip a marker word, swap "|" for
 * "/", map "-1" to "" or zero large delays. A few getters turn null or "" into a default. The
 * constructor stamps the registration time and seeds the fields, so a fresh item reads as empty
 * apart from that time and a "0" non-member flag.
 */
package com.prisarel.callmanandroid2;

public class CallItemClass {
    /**
     * Status codes are the single-digit numeric strings "1" through "5". Compare them with
     * equals() rather than ==, since they are String objects.
     */
    public static final String STATUS_ORDER = "1"; // 주문
    public static final String STATUS_GET = "2"; // 배차
    public static final String STATUS_PICKUP = "3"; // 음식준비완료-배달일땐 픽업, 직접수령일땐 상차완료
    public static final String STATUS_COMPLETE = "4"; // 완료
    public static final String STATUS_CANCEL = "5"; // 강제로취소

    /**
     * Registration time as a long. The initializer's 0 is overwritten by the constructor with the
     * value of ToolsClass.GetDateLongNow().
     */
    private long _lRegDateTimeTicks = 0;
    public long getRegDateTimeTicks()
    {
        try
        {
            return _lRegDateTimeTicks;
        }
        catch(Exception e)
        {
            return 0;
        }
    }

    /**
     * There is no range check: any long, including zero or a negative value, is stored exactly as
     * given.
     */
    public void setRegDateTimeTicks(long lNewVal)
    {
        try
        {
            _lRegDateTimeTicks = lNewVal;
        }
        catch(Exception e)
        {
            _lRegDateTimeTicks = 0;
        }
    }

    private String _sLastChangedDateTime = "";
    public String getLastChangedDateTime()
    {
        try
        {
            return _sLastChangedDateTime;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    /**
     * Like most setters here, this stores a null argument as is, so the matching getter can hand
     * back null. Only a few accessors (setCallDoneTime, getCallDoneTime, getDestDistance and the
     * equals-guarded getters further down) turn null into a default.
     */
    public void setLastChangedDateTime(String sNewVal)
    {
        try
        {
            _sLastChangedDateTime = sNewVal;
        }
        catch(Exception e)
        {
            _sLastChangedDateTime = "";
        }
    }


    private String _sStoreTel1 = "";
    public String getStoreTel1()
    {
        try
        {
            return _sStoreTel1;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setStoreTel1(String sNewVal)
    {
        try
        {
            _sStoreTel1 = sNewVal;
        }
        catch(Exception e)
        {
            _sStoreTel1 = "";
        }
    }

    private String _sStoreTel2 = "";
    public String getStoreTel2()
    {
        try
        {
            return _sStoreTel2;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setStoreTel2(String sNewVal)
    {
        try
        {
            _sStoreTel2 = sNewVal;
        }
        catch(Exception e)
        {
            _sStoreTel2 = "";
        }
    }

    private String _sCallFee = "";
    /**
     * The getter carries a trailing underscore while its setter, setCallFee, does not. Both read
     * and write _sCallFee, so callers must use these exact names.
     */
    public String getCallFee_()
    {
        try
        {
            return _sCallFee;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setCallFee(String sNewVal)
    {
        try
        {
            _sCallFee = sNewVal;
        }
        catch(Exception e)
        {
            _sCallFee = "";
        }
    }

    private String _sStoreAddr = "";
    public String getStoreAddr()
    {
        try
        {
            return _sStoreAddr;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setStoreAddr(String sNewVal)
    {
        try
        {
            _sStoreAddr = sNewVal;
        }
        catch(Exception e)
        {
            _sStoreAddr = "";
        }
    }


    private String _sCallFeeType = "";
    public String getCallFeeType()
    {
        try
        {
            return _sCallFeeType;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setCallFeeType(String sNewVal)
    {
        try
        {
            _sCallFeeType = sNewVal;
        }
        catch(Exception e)
        {
            _sCallFeeType = "";
        }
    }


    /**
     * Coordinates are kept as strings exactly as supplied. Nothing here parses or validates them,
     * so an unset coordinate simply reads as "".
     */
    private String _sStoreLat = "";
    public String getStoreLat()
    {
        try
        {
            return _sStoreLat;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setStoreLat(String sNewVal)
    {
        try
        {
            _sStoreLat = sNewVal;
        }
        catch(Exception e)
        {
            _sStoreLat = "";
        }
    }


    private String _sStoreLng = "";
    public String getStoreLng()
    {
        try
        {
            return _sStoreLng;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setStoreLng(String sNewVal)
    {
        try
        {
            _sStoreLng = sNewVal;
        }
        catch(Exception e)
        {
            _sStoreLng = "";
        }
    }


    private String _sDestLat = "";
    public String getDestLat()
    {
        try
        {
            return _sDestLat;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setDestLat(String sNewVal)
    {
        try
        {
            _sDestLat = sNewVal;
        }
        catch(Exception e)
        {
            _sDestLat = "";
        }
    }


    private String _sDestLng = "";
    public String getDestLng()
    {
        try
        {
            return _sDestLng;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setDestLng(String sNewVal)
    {
        try
        {
            _sDestLng = sNewVal;
        }
        catch(Exception e)
        {
            _sDestLng = "";
        }
    }

    private String _sWorkerPhone = "";
    /**
     * Reads _sWorkerPhone, so the value written by setWorkerPhone comes back under the name
     * getWorkerTel.
     */
    public String getWorkerTel()
    {
        try
        {
            return _sWorkerPhone;
        }
        catch(Exception e)
        {
            return "";
        }
    }
    public void setWorkerPhone(String sNewVal)
    {
        try
        {
            _sWorkerPhone = sNewVal;
        }
        catch(Exception e)
        {
            _sWorkerPhone = "";
        }
    }

    /**
     * Starts as "" here, but the constructor sets it to "0", so a new item reports "0". The catch
     * branches of both accessors also fall back to "0" rather than "".
     */
    private String _sNotMemberFlag = "";
    public String getNotMemberFlag()
    {
        try
        {
            return _sNotMemberFlag;
        }
        catch(Exception e)
        {
            return "0";
        }
    }
    public void setNotMemberFlag(String sNewVal)
    {
        try
        {
            _sNotMemberFlag = sNewVal;
        }
        catch(Exception e)
        {
            _sNotMemberFlag = "0";
        }
    }
    private String _sRegGroupPart = "";
    public String getRegGroupPart()
    {
        try
        {
            return _sRegGroupPart;
        }
        catch(Exception e)
        {
            return "";
        }
    }
    /**
     * Removes every occurrence of the literal 설정없음, not only an exact match: "설정없음" becomes "" and
     * "A설정없음" becomes "A". A null argument makes replace throw NullPointerException, which the
     * catch turns into "".
     */
    public void setRegGroupPart(String sNewVal)
    {
        try
        {
            _sRegGroupPart = sNewVal.replace("설정없음", "");
        }
        catch(Exception e)
        {
            _sRegGroupPart = "";
        }
    }

    private String _sDelayTimeStore = "";
    public String getDelayTimeStore()
    {
        try
        {
            return _sDelayTimeStore;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setDelayTimeStore(String sNewVal)
    {
        try
        {
            _sDelayTimeStore = sNewVal;
        }
        catch(Exception e)
        {
            _sDelayTimeStore = "";
        }
    }

    private String _sJibunAddressStore = "";
    public String getJibunAddressStore()
    {
        try
        {
            return _sJibunAddressStore;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setJibunAddressStore(String sNewVal)
    {
        try
        {
            _sJibunAddressStore = sNewVal;
        }
        catch(Exception e)
        {
            _sJibunAddressStore = "";
        }
    }

    private String _sRoadAddressStore = "";
    public String getRoadAddressStore()
    {
        try
        {
            return _sRoadAddressStore;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setRoadAddressStore(String sNewVal)
    {
        try
        {
            _sRoadAddressStore = sNewVal;
        }
        catch(Exception e)
        {
            _sRoadAddressStore = "";
        }
    }

    private String _sGroupCallId_Not_Used_ = "";
    public String getGroupCallId_Not_Used_()
    {
        try
        {
            return _sGroupCallId_Not_Used_;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setGroupCallId_Not_Used_(String sNewVal)
    {
        try
        {
            _sGroupCallId_Not_Used_ = sNewVal;
        }
        catch(Exception e)
        {
            _sGroupCallId_Not_Used_ = "";
        }
    }


    private String _sMemo = "";
    public String getMemo()
    {
        try
        {
            return _sMemo;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setMemo(String sNewVal)
    {
        try
        {
            _sMemo = sNewVal;
        }
        catch(Exception e)
        {
            _sMemo = "";
        }
    }


    private String _sGroupId_CenterView_ = "";
    public String getGroupId_CenterView_()
    {
        try
        {
            return _sGroupId_CenterView_;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setGroupId_CenterView_(String sNewVal)
    {
        try
        {
            _sGroupId_CenterView_ = sNewVal;
        }
        catch(Exception e)
        {
            _sGroupId_CenterView_ = "";
        }
    }

    private String _sStoreRec_CallDelay_ = "";
    public String getStoreRec_CallDelay()
    {
        try
        {
            return _sStoreRec_CallDelay_;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    /**
     * Stores the raw value first and may then overwrite it with "0". A null argument gets past the
     * assignment but throws at compareTo, so the catch leaves "" in the field instead of null.
     */
    public void setStoreRec_CallDelay(String sNewVal)
    {
        try
        {
            _sStoreRec_CallDelay_ = sNewVal;

            // Values above 100000 are reset to 0.
            if(sNewVal.compareTo("100000") > 0)
            {
                // The text comparison is only a pre-filter and the numeric check decides. "99999"
                // passes the first test because '9' sorts after '1', but 99999 is not above
                // 100000, so it is kept. "200000" passes both tests and becomes "0". "100000"
                // itself fails the text test and is kept as given.
                if(100000L < ToolsClass.ToLong(sNewVal))
                {
                    _sStoreRec_CallDelay_ = String.valueOf(0);
                }
            }
        }
        catch(Exception e)
        {
            _sStoreRec_CallDelay_ = "";
        }
    }

    private String _sKakaoOrderNo_ = "";
    public String getKakaoOrderNo()
    {
        try
        {
            return _sKakaoOrderNo_;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setKakaoOrderNo_(String sNewVal)
    {
        try
        {
            _sKakaoOrderNo_ = sNewVal;
        }
        catch(Exception e)
        {
            _sKakaoOrderNo_ = "";
        }
    }
    private String _sOrderNaeyuk = "";
    public String getOrderNaeyuk()
    {
        try
        {
            return _sOrderNaeyuk;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setOrderNaeyuk(String sNewVal)
    {
        try
        {
            _sOrderNaeyuk = sNewVal;
        }
        catch(Exception e)
        {
            _sOrderNaeyuk = "";
        }
    }

    private String _sCallAssignCancelPenaltyMoneySum_ = "";
    public String getCallAssignCancelPenaltyMoneySum_()
    {
        try
        {
            return _sCallAssignCancelPenaltyMoneySum_;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setCallAssignCancelPenaltyMoneySum_(String sNewVal)
    {
        try
        {
            _sCallAssignCancelPenaltyMoneySum_ = sNewVal;
        }
        catch(Exception e)
        {
            _sCallAssignCancelPenaltyMoneySum_ = "";
        }
    }

    private String _sCallSupportMoneySum = "";
    /**
     * The getter has a trailing underscore and the setter setCallSupportMoneySum does not. Both
     * use _sCallSupportMoneySum.
     */
    public String getCallSupportMoneySum_()
    {
        try
        {
            return _sCallSupportMoneySum;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setCallSupportMoneySum(String sNewVal)
    {
        try
        {
            _sCallSupportMoneySum = sNewVal;
        }
        catch(Exception e)
        {
            _sCallSupportMoneySum = "";
        }
    }

    private String _sDestDistance = "";
    public String getDestDistance()
    {
        try
        {
            // Null is replaced in the field itself, so this getter writes state. After
            // setDestDistance(null), the first read stores and returns "", and later reads see ""
            // without further work.
            if(_sDestDistance == null)
            {
                _sDestDistance = "";
            }

            return _sDestDistance;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    /**
     * Stores null unchanged; the getter is the one that normalizes it to "" on the next read.
     */
    public void setDestDistance(String sNewVal)
    {
        try
        {
            _sDestDistance = sNewVal;
        }
        catch(Exception e)
        {
            _sDestDistance = "";
        }
    }


    private String _sDestDetailBackup_ = "";
    public String getDestDetailBackup_()
    {
        try
        {
            return _sDestDetailBackup_;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setDestDetailBackup_(String sNewVal)
    {
        try
        {
            _sDestDetailBackup_ = sNewVal;
        }
        catch(Exception e)
        {
            _sDestDetailBackup_ = "";
        }
    }

    private String _sStoreAutoChargeFlag_ = "";
    public String getStoreAutoChargeFlag_()
    {
        try
        {
            return _sStoreAutoChargeFlag_;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setStoreAutoChargeFlag_(String sNewVal)
    {
        try
        {
            _sStoreAutoChargeFlag_ = sNewVal;
        }
        catch(Exception e)
        {
            _sStoreAutoChargeFlag_ = "";
        }
    }

    private String _sStoreWorkerFeeForce_ = "";
    public String getStoreWorkerFeeForce_()
    {
        try
        {
            return _sStoreWorkerFeeForce_;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setStoreWorkerFeeForce_(String sNewVal)
    {
        try
        {
            // The value "-1" is mapped to "", so afterwards a "-1" input and an empty input cannot
            // be told apart. Values such as "0" or "1500" pass through unchanged. A null argument
            // makes equals throw, and the catch stores "".
            if(sNewVal.equals("-1"))
            {
                sNewVal = "";
            }

            _sStoreWorkerFeeForce_ = sNewVal;
        }
        catch(Exception e)
        {
            _sStoreWorkerFeeForce_ = "";
        }
    }


    private String _sWorkerFeeEstimated_ = "";
    public String getWorkerFeeEstimated()
    {
        try
        {
            return _sWorkerFeeEstimated_;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setWorkerFeeEstimated(String sNewVal)
    {
        try
        {
            _sWorkerFeeEstimated_ = sNewVal;
        }
        catch(Exception e)
        {
            _sWorkerFeeEstimated_ = "";
        }
    }


    private String _sStoreMoneyOutPerCall = "";
    public String getStoreMoneyOutPerCall()
    {
        try
        {
            return _sStoreMoneyOutPerCall;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setStoreMoneyOutPerCall(String sNewVal)
    {
        try
        {
            // Same "-1" to "" mapping as setStoreWorkerFeeForce_: "-1" reads back as "", any other
            // string as given. Null ends up as "" through the catch.
            if(sNewVal.equals("-1"))
            {
                sNewVal = "";
            }

            _sStoreMoneyOutPerCall = sNewVal;
        }
        catch(Exception e)
        {
            _sStoreMoneyOutPerCall = "";
        }
    }

    private String _sCallerType = "";
    public String getCallerType()
    {
        try
        {
            return _sCallerType;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setCallerType(String sNewVal)
    {
        try
        {
            _sCallerType = sNewVal;
        }
        catch(Exception e)
        {
            _sCallerType = "";
        }
    }

    private String _sCallRegTime = "";
    public String getCallRegTime()
    {
        try
        {
            return _sCallRegTime;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setCallRegTime(String sNewVal)
    {
        try
        {
            _sCallRegTime = sNewVal;
        }
        catch(Exception e)
        {
            _sCallRegTime = "";
        }
    }

    private String _sCallAssignTime = "";
    public String getCallAssignTime()
    {
        try
        {
            return _sCallAssignTime;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setCallAssignTime(String sNewVal)
    {
        try
        {
            _sCallAssignTime = sNewVal;
        }
        catch(Exception e)
        {
            _sCallAssignTime = "";
        }
    }

    private String _sCallPickupTime = "";
    public String getCallPickupTime()
    {
        try
        {
            return _sCallPickupTime;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setCallPickupTime(String sNewVal)
    {
        try
        {
            _sCallPickupTime = sNewVal;
        }
        catch(Exception e)
        {
            _sCallPickupTime = "";
        }
    }

    private String _sCallDoneTime = "";
    public String getCallDoneTime()
    {
        try
        {
            // A null field is replaced with "" in place before returning, so callers of this
            // getter always receive a non-null string.
            if(_sCallDoneTime == null)
            {
                _sCallDoneTime = "";
            }

            return _sCallDoneTime;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setCallDoneTime(String sNewVal)
    {
        try
        {
            // Null becomes "" before storing, so only non-null strings are written to
            // _sCallDoneTime by this setter.
            if(sNewVal == null)
            {
                sNewVal = "";
            }

            _sCallDoneTime = sNewVal;
        }
        catch(Exception e)
        {
            _sCallDoneTime = "";
        }
    }

    private String _sDisplayStoreName = "";
    public String getDisplayStoreName()
    {
        try
        {
            return _sDisplayStoreName;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setDisplayStoreName(String sNewVal)
    {
        try
        {
            _sDisplayStoreName = sNewVal;
        }
        catch(Exception e)
        {
            _sDisplayStoreName = "";
        }
    }

    private String _sRealStoreName = "";
    public String getRealStoreName()
    {
        try
        {
            return _sRealStoreName;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setRealStoreName(String sNewVal)
    {
        try
        {
            _sRealStoreName = sNewVal;
        }
        catch(Exception e)
        {
            _sRealStoreName = "";
        }
    }

    private String _sDestination = "";
    public String getDestination()
    {
        try
        {
            return _sDestination;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setDestination(String sNewVal)
    {
        try
        {
            // Every "|" becomes "/", so "Apt 3|Room 2" is stored as "Apt 3/Room 2" and the stored
            // destination never contains "|". Null input throws inside replace, and the catch
            // stores "".
            _sDestination = sNewVal.replace("|", "/");
        }
        catch(Exception e)
        {
            _sDestination = "";
        }
    }

    private String _sCallIdNo = "";
    public String getCallIdNo()
    {
        try
        {
            return _sCallIdNo;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setCallIdNo(String sNewVal)
    {
        try
        {
            _sCallIdNo = sNewVal;
        }
        catch(Exception e)
        {
            _sCallIdNo = "";
        }
    }

    private String _sStatusChgcode = "";
    public String getStatusChgcode()
    {
        try
        {
            return _sStatusChgcode;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setStatusChgcode(String sNewVal)
    {
        try
        {
            _sStatusChgcode = sNewVal;
        }
        catch(Exception e)
        {
            _sStatusChgcode = "";
        }
    }

    private String _sStoreAgencyName = "";

    /**
     * The accessors carry a "2" suffix that the field lacks; both read and write
     * _sStoreAgencyName.
     */
    public String getStoreAgencyName2()
    {
        try
        {
            return _sStoreAgencyName;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setStoreAgencyName2(String sNewVal)
    {
        try
        {
            _sStoreAgencyName = sNewVal;
        }
        catch(Exception e)
        {
            _sStoreAgencyName = "";
        }
    }

    private String _sRequestConfirmFlag = "";
    public String getRequestConfirmFlag()
    {
        try
        {
            // Empty is reported as "0". A null field makes equals throw, so the catch also returns
            // "0". Any other stored value is returned unchanged, so callers see "0" until a
            // non-empty flag has been set.
            if(_sRequestConfirmFlag.equals(""))
            {
                return "0";
            }

            return _sRequestConfirmFlag;
        }
        catch(Exception e)
        {
            return "0";
        }
    }

    public void setRequestConfirmFlag(String sNewVal)
    {
        try
        {
            // Stores the argument raw, including "" or null. The "0" default is applied only on
            // read, by getRequestConfirmFlag, and the field itself keeps the raw value.
            _sRequestConfirmFlag = sNewVal;
        }
        catch(Exception e)
        {
            _sRequestConfirmFlag = "";
        }
    }

    private String _sPayType2 = "";
    public String getPayType2()
    {
        try
        {
            return _sPayType2;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setPayType2(String sNewVal)
    {
        try
        {
            _sPayType2 = sNewVal;
        }
        catch(Exception e)
        {
            _sPayType2 = "";
        }
    }

    private String _sPayMoneyRequested = "";
    public String getPayMoneyRequested()
    {
        try
        {
            return _sPayMoneyRequested;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setPayMoneyRequested(String sNewVal)
    {
        try
        {
            _sPayMoneyRequested = sNewVal;
        }
        catch(Exception e)
        {
            _sPayMoneyRequested = "";
        }
    }

    private String _sCardPayResult = "";
    public String getCardPayResult()
    {
        try
        {
            return _sCardPayResult;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setCardPayResult(String sNewVal)
    {
        try
        {
            _sCardPayResult = sNewVal;
        }
        catch(Exception e)
        {
            _sCardPayResult = "";
        }
    }

    private String _sResultCode = "";
    public String getResultCode()
    {
        try
        {
            // Same defaulting as getRequestConfirmFlag: "" and null both read as "0". For example,
            // after setResultCode("") the getter returns "0" while the field still holds "".
            if(_sResultCode.equals(""))
            {
                return "0";
            }

            return _sResultCode;
        }
        catch(Exception e)
        {
            return "0";
        }
    }

    public void setResultCode(String sNewVal)
    {
        try
        {
            // No default is applied on write; "" and null are stored as given and only translated
            // to "0" by getResultCode.
            _sResultCode = sNewVal;
        }
        catch(Exception e)
        {
            _sResultCode = "";
        }
    }

    private String _sWorkerName = "";
    public String getWorkerName()
    {
        try
        {
            // The empty check returns the same "" the field already holds. The net effect is that
            // a null stored through setWorkerName reads back as "", because equals on null throws
            // and the catch returns "".
            if(_sWorkerName.equals(""))
            {
                return "";
            }

            return _sWorkerName;
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public void setWorkerName(String sNewVal)
    {
        try
        {
            _sWorkerName = sNewVal;
        }
        catch(Exception e)
        {
            _sWorkerName = "";
        }
    }

    /**
     * Runs after the field initializers, so each assignment here overrides them. Fields not listed
     * keep their "" initializers, such as the call times, store names, destination, distance,
     * status and payment values.
     */
    public CallItemClass()
    {
        // The registration time is taken once, at construction. An item built by copying fields
        // from another gets a fresh time unless setRegDateTimeTicks is called afterwards.
        _lRegDateTimeTicks = ToolsClass.GetDateLongNow();
        _sLastChangedDateTime = "";
        _sStoreTel1 = "";
        _sStoreTel2 = "";
        _sCallFee = "";
        _sStoreAddr = "";
        _sCallFeeType = "";
        _sStoreLat = "";
        _sStoreLng = "";
        _sDestLat = "";
        _sDestLng = "";
        _sWorkerPhone = "";
        // The only field seeded with "0" rather than "", matching the fallback used in
        // getNotMemberFlag and setNotMemberFlag.
        _sNotMemberFlag = "0";
        // Assigned directly, so the marker-word stripping in setRegGroupPart is not involved at
        // construction.
        _sRegGroupPart = "";
        _sDelayTimeStore = "";
        _sJibunAddressStore = "";
        _sRoadAddressStore = "";
        _sGroupCallId_Not_Used_ = "";
        _sMemo = "";
        _sGroupId_CenterView_ = "";

        // Reset to "" directly, bypassing setStoreRec_CallDelay, so the 100000 cap is applied only
        // to values passed through that setter.
        _sStoreRec_CallDelay_ = "";
        _sKakaoOrderNo_ = "";
        _sOrderNaeyuk = "";
        _sCallAssignCancelPenaltyMoneySum_ = "";
        _sCallSupportMoneySum = "";

        _sDestDetailBackup_ = "";

        _sStoreAutoChargeFlag_ = "";
        // Assigned directly as well, so the "-1" to "" mapping in setStoreWorkerFeeForce_ and
        // setStoreMoneyOutPerCall applies only to later setter calls.
        _sStoreWorkerFeeForce_ = "";

        _sWorkerFeeEstimated_ = "";
        _sCallerType = "";
        _sStoreMoneyOutPerCall = "";
    }
}
