/*
 * Announcement screen. Each resume redraws the ticket image through ToolsClass.ImageViewShowBig,
 * OK goes back, and tapping the ticket opens a fixed web link. onCreate stores the instance in
 * GlobalClass.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

@SuppressWarnings("unused")
public class AnnounceActivity extends Activity
{
    @Override

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        GlobalClass.oThisAnnouceActivity = this;
        setContentView(R.layout.announce);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reapplied on every resume, not only when the screen is created.
        ToolsClass.ImageViewShowBig(this, ((ImageView)findViewById(R.id.ivSmallTicket)),R.drawable.smallticket);
    }

    public void onClickOk(View v)
    {
        onBackPressed();
    }

    public void onClickSmallTicket(View v)
    {
        ToolsClass.IntentViewWebLink(this,"https://mobility.smallticket.com");
    }
}
