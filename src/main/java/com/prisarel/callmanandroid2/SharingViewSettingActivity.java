/*
 * Lets the user pick which agencies' shared data to view, shown as a multiple-choice list whose
 * names arrive asynchronously from DataClass. onResume starts _InitList, which fetches on
 * MyExecutor and then, on the UI thread, loads the saved choices from shared preferences, binds
 * _List to the list view and sets the check marks. _ListMyChoices is the state every method
 * shares, and an empty list means every agency is shown. When GlobalClass.iUserSubJisaGroupViewFix
 * is nonzero, clicks and the initial load keep every agency of the user's own sub-jisa checked.
 * onClickSave writes the checked names back as numbered XML and a quoted SQL list in GlobalClass,
 * then leaves through onBackPressed.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class SharingViewSettingActivity extends Activity {
    ListView _myListView = null;
    Button _getChoice = null;
    private ArrayList<String> _List = new ArrayList<>();
    private ArrayList<String> _ListMyChoices = new ArrayList<>();
    private String sAgencyNamesAndSubJisaNamesXml = "";
    /**
     * Set while _onItemClicked runs, so a second click waits for the first to finish before it
     * edits _ListMyChoices.
     */
    private boolean _onItemClicked_IngFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this instance globally; onDestroy clears it only while it still points here,
        // so destroying an older instance never unregisters a newer one.
        GlobalClass.oThisSharingViewSettingActivity = this;
        setContentView(R.layout.sharingviewsetting);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // _myListView stays null until the fetch succeeds and the UI callback assigns it, so the
        // list is built once per instance and a later resume tries again after a failed fetch.
        if (_myListView == null) {
            _InitList();
        }
    }

    @Override
    protected void onDestroy() {
        if (GlobalClass.oThisSharingViewSettingActivity == this) {
            GlobalClass.oThisSharingViewSettingActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Save and cancel also leave through here, so every exit returns to JobMainActivity by the
        // same route.
        ToolsClass.StartActivityReorderNoAnimationAndFinish(this, new Intent(this, JobMainActivity.class));
    }

    /**
     * Waits at most 25 seconds for the agency XML, then reads agencyname1, agencyname2, ... until
     * the first empty value. Numbering must therefore run without gaps from 1: a missing
     * agencyname3 drops every later name. The exception is caught here to show a message and is
     * then rethrown, so the future completes exceptionally and the callback in _InitList does not
     * run after a failure.
     */
    private CompletableFuture<Void> _ReadSetSharingViewAgencyNamesAndSubJisaNameAsync() {
        return CompletableFuture.runAsync(() -> {
            try {
                sAgencyNamesAndSubJisaNamesXml = DataClass.SharingViewGetAgencyNamesXmlAsync(GlobalClass.sUserGroup).get(25L, TimeUnit.SECONDS);

                _List = new ArrayList<>();
                int i = 1;

                for (; ; ) {
                    String s1 = ToolsClass.XmlGetValue(sAgencyNamesAndSubJisaNamesXml, "agencyname" + String.valueOf(i));
                    if (s1.equals("")) {
                        break;
                    }
                    _List.add(s1);
                    i++;
                }
            } catch (Exception ex) {
                GlobalClass.MessageBoxAutoClose("네트워크 미연결로 대리점자료를 다 읽어오지 못했습니다. 저장하지 마시고 나갔다가 다시 작업해 주십시오");
                throw new RuntimeException(ex);
            }
        }, new MyExecutor());
    }

    /**
     * Parses the XML that onClickSave stores under the same preference key, so the gap-free
     * numbering from 1 holds; a missing or empty preference gives an empty list, which means all
     * agencies.
     */
    private void _ReadSharingViewAgencyNamesMyChoices() {
        String s = GlobalClass.SharedPreferenceGet("sharingviewsettingmychoices", "");
        _ListMyChoices = new ArrayList<>();

        int i = 1;
        for (; ; ) {
            String si = ToolsClass.XmlGetValue(s, "agencyname" + String.valueOf(i));
            if (si.equals("")) {
                break;
            }
            _ListMyChoices.add(si);
            i++;
        }
    }

    private boolean _CheckIsInTheMyChoices(String agencyName) {
        for (String val : _ListMyChoices) {
            if (agencyName.equals(val)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty choices check every row; otherwise a row is checked only if its text is in the
     * choices, e.g. choices [A, C] over rows [A, B, C] check A and C and clear B.
     */
    private void _CheckCurrentSharingViewAgencyNamesWithMyChoices() {
        int cc = _myListView.getCount();
        for (int i = 0; i < cc; ++i) {
            if (_ListMyChoices.size() != 0 && !_CheckIsInTheMyChoices(_myListView.getItemAtPosition(i).toString())) {
                _myListView.setItemChecked(i, false);
            } else {
                _myListView.setItemChecked(i, true);
            }
        }
    }

    private void _InitList() {
        _ReadSetSharingViewAgencyNamesAndSubJisaNameAsync()
                .thenAccept((result) -> {
                    runOnUiThread(() -> {
                        try {

                            _ReadSharingViewAgencyNamesMyChoices();

                            _myListView = (ListView) findViewById(R.id.list);
                            _getChoice = (Button) findViewById(R.id.getchoice);

                            // The adapter wraps _List directly, so the rows follow the order of
                            // the agencyname numbers in the XML.
                            ArrayAdapter oAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, _List);
                            _myListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                            _myListView.setAdapter(oAdapter);

                            oAdapter.notifyDataSetChanged();

                            _CheckCurrentSharingViewAgencyNamesWithMyChoices();
                            _myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView parent, View v, int position, long id) {
                                    String agencyName = _List.get(position);
                                    GlobalClass.MessageBoxAutoClose(agencyName);
                                    _onItemClicked(agencyName);
                                }
                            });
                            // With a saved partial selection, the user's own sub-jisa agencies are
                            // added back even if they were unchecked when it was saved.
                            if (_ListMyChoices.size() > 0) {
                                _SyncCheckStatusSubJisaName(GlobalClass.sUserSubJisaName, true);
                            }
                        } catch (Exception ex) {
                        }
                    });
                });
    }

    private void _onItemClicked(String agencyName) {
        // Without the sub-jisa group rule, the list view's own toggling is the only state, and
        // onClickSave reads it directly.
        if (GlobalClass.iUserSubJisaGroupViewFix == 0) {
            return;
        }

        // Waits at most 100 × 100 ms = 10 s, then proceeds even if the flag is still set.
        for (int i = 0; i < 100; i++) {
            if (_onItemClicked_IngFlag == true) {
                ToolsClass.Sleep(100);
            } else {
                break;
            }
        }
        _onItemClicked_IngFlag = true;

        String subJisaName_One = _GetSubJisaName(agencyName);
        Boolean bAgencyCheckStatus = _GetAgencyCheckStatus(agencyName);

        // An empty list stands for all agencies, so before one is unchecked the list is filled
        // with every name: with A, B, C and B unchecked, it becomes [A, B, C] and then [A, C]
        // below.
        if (!bAgencyCheckStatus && _ListMyChoices.size() <= 0)
        {
            int i = 1;
            String s1 = "";
            for (; i < 1000; ) {
                s1 = String.valueOf(i);
                String xmlAgencyName = ToolsClass.XmlGetValue(sAgencyNamesAndSubJisaNamesXml, "agencyname" + s1);
                if (xmlAgencyName.equals("")) {
                    break;
                }

                _ListMyChoices.add(xmlAgencyName);

                i++;
            }
        }


        if (bAgencyCheckStatus)
        {
            if (!_ListMyChoices.contains(agencyName)) {
                _ListMyChoices.add(agencyName);
            }
        } else {
            if (_ListMyChoices.contains(agencyName)) {
                _ListMyChoices.remove(agencyName);
            }
        }

        // Re-adds the user's sub-jisa agencies and reapplies the checks, so a click cannot leave
        // one of them unchecked.
        if (_ListMyChoices.size() > 0)
        {
            _SyncCheckStatusSubJisaName(GlobalClass.sUserSubJisaName, true);

        }
        _onItemClicked_IngFlag = false;
    }

    private void _SyncCheckStatusSubJisaName(String subJisaName, boolean bChoice) {
        if (subJisaName.equals(""))
        {
            return;
        }
        if (GlobalClass.iUserSubJisaGroupViewFix == 0)
        {
            return;
        }

        // Removing from an empty (all) selection first expands it to every agency, as in
        // _onItemClicked.
        if (_ListMyChoices.size() <= 0 && bChoice == false) {
            int i = 1;
            String s1 = "";
            for (; i < 1000; ) {
                s1 = String.valueOf(i);
                String xmlAgencyName = ToolsClass.XmlGetValue(sAgencyNamesAndSubJisaNamesXml, "agencyname" + s1);
                if (xmlAgencyName.equals("")) {
                    break;
                }

                _ListMyChoices.add(xmlAgencyName);

                i++;
            }
        }

        int i = 1;
        String s1 = "";
        // At most 999 numbered agencies are scanned; each whose subjisaname with the same number
        // equals subJisaName is set to bChoice.
        for (; i < 1000; ) {
            s1 = String.valueOf(i);
            String xmlAgencyName = ToolsClass.XmlGetValue(sAgencyNamesAndSubJisaNamesXml, "agencyname" + s1);
            if (xmlAgencyName.equals("")) {
                break;
            }
            String subJisaName_Lookup = ToolsClass.XmlGetValue(sAgencyNamesAndSubJisaNamesXml, "subjisaname" + s1);
            if (subJisaName_Lookup.equals(subJisaName)) {
                _SyncCheckStatusSubJisaName_SetOneAgency(xmlAgencyName, bChoice);
            }
            i++;
        }

        // Updates the check marks to match _ListMyChoices after the edits above.
        _CheckCurrentSharingViewAgencyNamesWithMyChoices();
    }

    /**
     * Present and bChoice false removes it; absent and bChoice true adds it; otherwise nothing
     * changes. Returning straight after the removal means the loop never continues over the
     * changed list.
     */
    private void _SyncCheckStatusSubJisaName_SetOneAgency(String agencyName, boolean bChoice) {
        for (String val : _ListMyChoices) {
            if (agencyName.equals(val)) {
                if (bChoice == false) {
                    _ListMyChoices.remove(val);
                }
                return;
            }
        }
        if (bChoice == true) {
            _ListMyChoices.add(agencyName);
        }
        return;
    }

    /**
     * Reads the check state the list view holds, returning true at the first checked row whose
     * text equals agencyName.
     */
    private boolean _GetAgencyCheckStatus(String agencyName) {
        int cc = _myListView.getCount();
        android.util.SparseBooleanArray checkedItems = _myListView.getCheckedItemPositions();
        for (int i = 0; i < cc; ++i) {
            if (checkedItems.get(i)) {
                String itemLook = _myListView.getItemAtPosition(i).toString();
                if (itemLook.equals(agencyName)) {
                    return true;
                }
            }
        }

        return false;
    }

    private String _GetSubJisaName(String agencyName) {
        // The agency number follows the closing "</agencyname" tag and runs up to its ">"
        String sKey = ">" + agencyName + "</agencyname";
        int start = sAgencyNamesAndSubJisaNamesXml.indexOf(sKey);
        if (start < 0) {
            return "";
        }
        start += sKey.length();
        // Example: with "<agencyname3>East</agencyname3>" the key ends just before "3", the next
        // ">" closes the number, and subjisaname3 is returned; an unknown name returns "".
        int end = sAgencyNamesAndSubJisaNamesXml.indexOf(">", start);
        if (end < 1) {
            return "";
        }
        String agencyno = sAgencyNamesAndSubJisaNamesXml.substring(start, end);
        String subjisaname = ToolsClass.XmlGetValue(sAgencyNamesAndSubJisaNamesXml, "subjisaname" + agencyno);

        return subjisaname;
    }

    public void onClickSave(View v) {
        if (_myListView == null) {
            GlobalClass.MessageBoxAutoClose("현재 공유대리점 리스트를 가져오지 못했습니다. 네트워크 상태가 좋지 않을 수 있습니다.");
            return;
        }

        int count;

        count = _myListView.getCount();

        android.util.SparseBooleanArray checkedItems = _myListView.getCheckedItemPositions();

        String sqlList = "";
        String sAgencyLists = "";
        String totalXml ="";
        // The choices are rebuilt only from the rows checked now, discarding any edits made by
        // clicks.
        _ListMyChoices = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (checkedItems.get(i)) {
                String agencyname = _myListView.getItemAtPosition(i).toString();

                sAgencyLists=sAgencyLists+ (agencyname + "\n");

                _ListMyChoices.add(agencyname);
            }
        }

        // All checked or none checked both mean no filter: totalXml and sqlList stay "", and the
        // list text is replaced with a fixed word.
        if (_List.size() == _ListMyChoices.size() || _ListMyChoices.size()==0) {
            sAgencyLists = "전체";
        }

        else {
            int i = 1;
            String s1 = "";


            // Example: choices A and C give
            // "<totalcount>2</totalcount><agencyname1>A</agencyname1><agencyname2>C</agencyname2>"
            // and a SQL list of 'A','C', each name passed through DataClass._Sql.
            totalXml = "<totalcount>" + String.valueOf(_ListMyChoices.size()) + "</totalcount>";
            for (i = 1; i <= _ListMyChoices.size(); i++) {
                s1 = String.valueOf(i);
                String agencyname = _ListMyChoices.get(i-1);
                totalXml = totalXml + "<agencyname"+s1+">" + agencyname + "</agencyname"+s1+">";
                if (!sqlList.equals("")) {
                    sqlList += ",";
                }
                sqlList += "'" + DataClass._Sql(agencyname) + "'";
            }
        }
        GlobalClass.MessageBoxAutoClose(sAgencyLists+"대리점보기가 선택되었습니다");

        // Globals, the stored preference and the refresh flag change only when the selection
        // differs from the current one, so saving an unchanged selection triggers no refresh.
        if (!GlobalClass.sShowSharingOtherAgencyNamesXml.equals(totalXml)) {
            GlobalClass.sShowSharingOtherAgencyNamesXml = totalXml;
            GlobalClass.SharedPreferenceSet("sharingviewsettingmychoices", totalXml);

            GlobalClass.sShowSharingOtherAgencyNamesInSqlCondition = sqlList;
            DataClass.bNeedRefreshFlagAll = true;
        }

        onBackPressed();
    }

    public void onClickCancel(View v) {
        // The button is disabled around navigation so a repeated tap does not start it twice.
        v.setEnabled(false);

        onBackPressed();

        v.setEnabled(true);
    }

    private void _ListViewSetAllFlag(boolean bCheck) {
        // The choices are cleared before the null check, so they end up empty even when the list
        // is not loaded yet.
        _ListMyChoices = new ArrayList<>();
        if (_myListView == null) {
            GlobalClass.MessageBoxAutoClose("현재 공유대리점 리스트를 가져오지 못했습니다. 네트워크 상태가 좋지 않을 수 있습니다");
            return;
        }
        int cc = _myListView.getCount();

        for (int i = 0; i < cc; ++i) {
            _myListView.setItemChecked(i, bCheck);
        }
    }

    public void onClickSelectAll(View v) {
        v.setEnabled(false);

        _ListViewSetAllFlag(true);

        v.setEnabled(true);
    }

    public void onClickUnselectAll(View v) {
        v.setEnabled(false);

        _ListViewSetAllFlag(false);

        v.setEnabled(true);
    }
}
