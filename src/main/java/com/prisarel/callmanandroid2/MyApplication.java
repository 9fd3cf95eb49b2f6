package com.prisarel.callmanandroid2;

import android.app.Application;

public class MyApplication extends Application {
    
    private SecurityCheck securityCheck;
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        ToolsClass.DebugModeCheck(this);
        
        // SecurityCheck 초기화 (15분 간격 감시, 위협 감지 시 프로세스 종료)
        securityCheck = new SecurityCheck(getApplicationContext(), 900000L); // 15분 = 900,000ms
        // Any reported threat kills the process immediately. Nothing is saved or cleaned up first.
        securityCheck.startSecurityMonitor(new SecurityCheck.ThreatCallback() {
            @Override
            public void onThreatDetected(String threatType) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }
    
    @Override
    public void onTerminate() {
        super.onTerminate();
        
        // 앱 종료 시 자동 감시 중지
        if (securityCheck != null) {
            securityCheck.stopSecurityMonitor();
        }
    }
}
