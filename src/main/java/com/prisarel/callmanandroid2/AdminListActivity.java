/*
 * Shows a list of contact names, each with a dial button, built from an agency info XML. onResume
 * calls _Init, which loads only once per instance: _LoadAdminListDataAsync runs on a MyExecutor,
 * reads the agency name and title from GlobalClass.sXmlArgTemp, fetches the XML and parses
 * numbered name/tel pairs into _alAdminListData. When loading finishes, the UI thread binds an
 * AdminListAdapter over that list and sets the title. Both back and close restart JobMainActivity
 * through ToolsClass and finish this screen.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

@SuppressWarnings({"unused", "FieldCanBeLocal"})

public class AdminListActivity extends Activity
{
    // Also serves as the "already initialised" marker for _Init, so later resumes do not reload
    // the list.
    private ListView _lvAdminList = null;
    // Replaced with a new list on the worker thread at the start of each load; the adapter is
    // built from whatever list this field holds when the UI callback runs.
    private ArrayList<_dataAdminDataOne> _alAdminListData = new ArrayList<>();
    private String _sTitle = "";

    @Override
    public void onBackPressed()
    {
        ToolsClass.StartActivityReorderNoAnimationAndFinish(this, new Intent(this,JobMainActivity.class));
    }

    @Override
    public void onResume()
    {
        // Set before super.onResume and cleared in onPause, so the flag is true only while this
        // screen is in the foreground.
        DataClass.bStopScreenRefreshFlag = true;
        super.onResume();
        _Init();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        DataClass.bStopScreenRefreshFlag = false;
    }

    @Override
    public void onDestroy()
    {
        // Clears the global reference only if it still points to this instance, so a newer
        // instance registered in onCreate is not wiped.
        if(GlobalClass.oThisAdminListActivity == this) GlobalClass.oThisAdminListActivity = null;
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        GlobalClass.oThisAdminListActivity = this;

        setContentView(R.layout.adminlist);
    }

    private void _Init()
    {
        if(_lvAdminList != null) return;

        _lvAdminList = findViewById(R.id.adminlist_listview);
        // If the layout has no list view, the field stays null and the next onResume tries again.
        if(_lvAdminList == null) return;

        // The completion callback runs on the executor thread, so adapter binding and the title
        // update are posted to the UI thread.
        _LoadAdminListDataAsync().
                thenAccept(r -> runOnUiThread(() -> {
                    AdminListAdapter adapter = new AdminListAdapter(_alAdminListData);
                    _lvAdminList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    ToolsClass.TextViewSet(this,R.id.adminlist_title,_sTitle);
                }));
    }

    public void onClickClose(View v)
    {
        onBackPressed();
    }

    private class _dataAdminDataOne
    {
        private String sName;
        private String sTel;
        public _dataAdminDataOne(String sName, String sTel)
        {
            this.sName = sName;
            this.sTel = sTel;
        }

        public String getName()
        {
            return sName;
        }

        public String getTel()
        {
            return sTel;
        }

        public void setName(String sName)
        {
            this.sName = sName;
        }

        public void setTel(String sTel)
        {
            this.sTel = sTel;
        }
    }

    private class AdminListAdapter extends ArrayAdapter<_dataAdminDataOne>
    {
        public AdminListAdapter(ArrayList<_dataAdminDataOne> users)
        {
            // Resource id 0 is passed because getView inflates adminlist_line itself.
            super(AdminListActivity.this, 0, users);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Only a fresh row is inflated; recycled rows are reused and rebound below.
            if(convertView == null)
            {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.adminlist_line, parent, false);
            }

            TextView tvName = convertView.findViewById(R.id.adminlist_line_name);
            ImageView imgCall = convertView.findViewById(R.id.adminlist_line_phone);
            _dataAdminDataOne user = getItem(position);

            tvName.setText(user.getName());
            imgCall.setTag(user.getTel());
            imgCall.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The number is looked up again by position in _alAdminListData at click time
                    // rather than taken from the view tag.
                    String sTel = _alAdminListData.get(position).getTel();
                    ToolsClass.CallDialShowDialScreenOnly(AdminListActivity.this,sTel);
                }
            });

            return convertView;
        }
    }

    private CompletableFuture<Void> _LoadAdminListDataAsync()
    {
        return CompletableFuture.runAsync(() -> {
            _alAdminListData = new ArrayList<>();

            String sAgencyName = ToolsClass.XmlGetValue(GlobalClass.sXmlArgTemp,"agencyname",GlobalClass.sUserGroup);
            _sTitle = ToolsClass.XmlGetValue(GlobalClass.sXmlArgTemp,"title","관리자 연락처");

            String sXmlResult = "";
            try
            {
                // A failed fetch is reported on screen, and the list is left empty.
                sXmlResult = DataClass.GetAgencyInfoTableListXmlAsync(sAgencyName).get();
            }
            catch(Exception e)
            {
                // Restores the interrupt status for the executor thread. The return leaves the
                // list empty, and because runAsync then completes normally, the UI step still
                // binds an empty adapter and sets the title.
                if(e instanceof InterruptedException) Thread.currentThread().interrupt();
                GlobalClass.MessageBoxAutoClose(e.toString());
                return;
            }

            // Keys are numbered from 1 (name1/tel1, name2/tel2, ...). Reading stops at the first
            // index whose name is an empty string, so name1, name2, name4 yields two rows. A row
            // with an empty tel is still added.
            int iId = 1;
            while(true)
            {
                String sId = String.valueOf(iId);
                String sName = ToolsClass.XmlGetValue(sXmlResult,"name" + sId);
                String sTel = ToolsClass.XmlGetValue(sXmlResult,"tel" + sId);
                if(sName.equals("")) break;

                _dataAdminDataOne dataAdminDataOne = new _dataAdminDataOne(sName,sTel);
                _alAdminListData.add(dataAdminDataOne);

                iId++;
            }
        },new MyExecutor());
    }
}
