package com.prisarel.callmanandroid2;

/**
 * Per-day totals for a monthly statistics view. Fields are public and start at zero, so a day that
 * is never filled reads as zero.
 */
class StatisticsMonthOneDay {

    public long lEndMoney = 0;        // 일일 정산
    public long lEndCount = 0;        // 일일 정산 총 입출금 건수
    public long lFee = 0;             // 건별 수수료
    public long lGoYoungBohum = 0;
    public long lSanJaeBohum = 0;
    public long lWonchungJingsoo = 0;
    public long lWorker2StoreMoney = 0;   // 직원에서 상점에 준돈
    public long lStore2WorkerMoney = 0;   // 상점에서 직원에게 준돈
    public long lWorker2AgencyMoney = 0;  // 직원에서 회수 본사에 준돈
    public long lAgency2WorkerMoney = 0;  // 회수 본사에서 직원에게 준돈
    public long lSubtractMoney = 0;       // 일일 정산 후 잔고
}
