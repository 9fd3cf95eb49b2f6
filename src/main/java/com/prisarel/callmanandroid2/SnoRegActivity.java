/*
 * Shows and saves a worker's real-name and two-wheeler licence registration form. Each time the
 * screen resumes, it loads the saved record for the current group and worker name and fills the
 * fields. Two status codes in that record decide which field groups, the save button and the
 * upload buttons can be used. Two background checks then decide whether the buttons for viewing
 * the ID and licence attachments appear. Saving needs the consent box, runs
 * NiceApiClass.JuminNameCheck, builds an XML item string and sends it through DataClass. The
 * status codes kept from the last reload decide which verification flags are written back.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class SnoRegActivity extends Activity {

    /* ────────── 필드 ────────── */

    /** 0확인중, 1완료, 9실패, 기타등록필요 */
    private int _AuthOldValue = 9;
    /**
     * Both fields hold the last status code read by _ReloadData (0, 1, 9 or another value) and
     * stay 9 until the first reload finishes. _Save reads them to decide whether a flag that is
     * already "1" is sent back as "1" or reset to "0".
     */
    private int _AuthDriverLicenseOldValue = 9;   // 이륜면허 확인 여부


    /* ────────── 라이프사이클 ────────── */
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume, not just in onCreate, also refreshes the attachment buttons
        // after the user comes back from the upload page opened in the browser.
        _ReloadData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; the fields are filled in onResume.
        setContentView(R.layout.snoreg);
    }


    /* ────────── 화면 초기화 ────────── */

    /** 서버에서 사용자 정보/상태를 받아 화면에 반영 */
    private void _ReloadData() {
        /* ① 데이터 조회 → ② UI 갱신을 할 수 있도록 thenAccept 로 처리 */
        DataClass.WorkerSocialNoRegDataGetAsync(GlobalClass.sUserGroup, GlobalClass.sUserName2)
                .thenAccept(result -> runOnUiThread(() -> {

                    /* 1) UI 채우기 */
                    ToolsClass.TextViewSet(this, R.id.snoreg_workername, GlobalClass.sUserName2);
                    // SimpleJsonGet falls back to "" when a key is missing, so an empty record
                    // leaves every field blank.
                    ToolsClass.EditTextSetText(this, R.id.snoreg_workerrealname, ToolsClass.SimpleJsonGet(result, "실명", ""));
                    ToolsClass.EditTextSetText(this, R.id.snoreg_workerjuminno, ToolsClass.SimpleJsonGet(result, "주민번호", ""));
                    ToolsClass.EditTextSetText(this, R.id.snoreg_workerdriverlicenseno, ToolsClass.SimpleJsonGet(result, "이륜면허번호", ""));
                    ToolsClass.EditTextSetText(this, R.id.snoreg_workerdrivercarno, ToolsClass.SimpleJsonGet(result, "차량번호", ""));
                    // A vehicle checkbox is checked only when the stored value is exactly "1";
                    // "0", "" or any other text leaves it unchecked.
                    ToolsClass.CheckBoxCheckedSet(this, R.id.snoreg_workercartype2, ToolsClass.SimpleJsonGet(result, "운송수단2륜전동자전거", "").equals("1"));
                    ToolsClass.CheckBoxCheckedSet(this, R.id.snoreg_workercartype4, ToolsClass.SimpleJsonGet(result, "운송수단4륜차량", "").equals("1"));
                    ToolsClass.CheckBoxCheckedSet(this, R.id.snoreg_workercartype2manual, ToolsClass.SimpleJsonGet(result, "운송수단도보자전거", "").equals("1"));
                    ToolsClass.EditTextSetText(this, R.id.snoreg_workerforeignernation, ToolsClass.SimpleJsonGet(result, "외국인국적", ""));
                    ToolsClass.EditTextSetText(this, R.id.snoreg_workerforeignervisagrade, ToolsClass.SimpleJsonGet(result, "체류코드", ""));

                    /* 2) 실명 인증 상태 */
                    String value = ToolsClass.SimpleJsonGet(result, "실명확인여부", "");
                    // The numeric code is kept for _Save, while the string value picks the label
                    // below.
                    _AuthOldValue = ToolsClass.ToInt(value);
                    String status;
                    boolean editable;
                    // For example, "1" gives "확인완료" and locks the name, resident-number and
                    // foreigner fields. "0" and "9" keep them editable, and any other value,
                    // including "", falls to "등록필요" and is also editable.
                    if (value.equals("0")) {
                        status = "확인중";
                        editable = true;
                    } else if (value.equals("1")) {
                        status = "확인완료";
                        editable = false;
                    } else if (value.equals("9")) {
                        status = "확인실패";
                        editable = true;
                    } else {
                        status = "등록필요";
                        editable = true;
                    }
                    status = "실명" + status;
                    ((EditText) findViewById(R.id.snoreg_workerrealname)).setEnabled(editable);
                    ((EditText) findViewById(R.id.snoreg_workerjuminno)).setEnabled(editable);
                    ((CheckBox) findViewById(R.id.snoreg_workerforeigner)).setEnabled(editable);
                    ((EditText) findViewById(R.id.snoreg_workerforeignernation)).setEnabled(editable);
                    ((EditText) findViewById(R.id.snoreg_workerforeignervisagrade)).setEnabled(editable);
                    // The real-name result is copied here because editable is reused for the
                    // licence section below, and the save button and ID upload button still need
                    // the real-name result.
                    boolean snoEditable = editable;

                    /* 3) 이륜면허번호 확인 상태 */
                    status += "/면허";
                    String value2 = ToolsClass.SimpleJsonGet(result, "이륜면허확인여부", "");
                    _AuthDriverLicenseOldValue = ToolsClass.ToInt(value2);
                    // The licence code uses the same mapping, so the combined label reads, for
                    // example, "실명확인완료/면허확인중".
                    if (value2.equals("0")) {status += "확인중";
                        editable = true;
                    } else if (value2.equals("1")) {status += "확인완료";
                        editable = false;
                    } else if (value2.equals("9")) {status += "확인실패";
                        editable = true;
                    } else {status += "등록필요";
                        editable = true;}
                    ToolsClass.TextViewSet(this, R.id.snoreg_authstatus, status);
                    ((EditText) findViewById(R.id.snoreg_workerdriverlicenseno)).setEnabled(editable);
                    ((EditText) findViewById(R.id.snoreg_workerdrivercarno)).setEnabled(editable);
                    ((CheckBox) findViewById(R.id.snoreg_workercartype2)).setEnabled(editable);
                    ((CheckBox) findViewById(R.id.snoreg_workercartype4)).setEnabled(editable);
                    ((CheckBox) findViewById(R.id.snoreg_workercartype2manual)).setEnabled(editable);

                    // 저장 버튼 가시성
                    Button btnSave = (Button) findViewById(R.id.snoreg_save);
                    // Save is shown while either section is editable. It is hidden only when both
                    // codes are "1". INVISIBLE keeps the button's space in the layout.
                    if (editable == true || snoEditable == true)
                        btnSave.setVisibility(View.VISIBLE);
                    else
                        btnSave.setVisibility(View.INVISIBLE);

                    /* 4) 파일 존재 여부 비동기 → UI */


                    boolean finalEditable = editable;
                    // The lambdas need an effectively final copy because editable is reassigned
                    // above. The two attachment checks run at the same time with no set order
                    // between their callbacks, and each callback touches only its own pair of
                    // buttons.
                    _AttchFileIsExistsSNOGAsync().thenAccept(v1 -> runOnUiThread(() -> {
                        Button btnView = (Button) findViewById(R.id.snoreg_imgview);
                        // v1 is an Integer, so equals(1) compares it with a boxed 1. A missing
                        // file or a failed check gives 0 and hides the view button.
                        int vis = (v1.equals(1)) ? View.VISIBLE : View.INVISIBLE;
                        btnView.setVisibility(vis);

                        // upload 버튼은 편집 가능 조건까지 함께 반영
                        Button btnUpload = (Button) findViewById(R.id.snoreg_imgupload);
                        // The ID upload button depends only on whether the real-name fields are
                        // editable, not on whether a file already exists.
                        if (snoEditable == true) {
                            btnUpload.setVisibility(View.VISIBLE);
                        } else {
                            btnUpload.setVisibility(View.INVISIBLE);
                        }
                    }));

                    _AttchFileIsExistsDLIGAsync().thenAccept(v -> runOnUiThread(() -> {
                        Button btnView = (Button) findViewById(R.id.driverlicensereg_imgview);
                        int vis = (v.equals(1)) ? View.VISIBLE : View.INVISIBLE;
                        btnView.setVisibility(vis);

                        // upload 버튼은 편집 가능 조건까지 함께 반영
                        Button btnUpload = (Button) findViewById(R.id.driverlicensereg_imgupload);
                        // The licence upload button depends only on whether the licence fields are
                        // editable.
                        if (finalEditable) {
                            btnUpload.setVisibility(View.VISIBLE);
                        } else {
                            btnUpload.setVisibility(View.INVISIBLE);
                        }
                    }));
                })); /* ← thenAccept 블록 끝 */
    } /* ← _ReloadData() 끝 */

    /* ────────── 저장 로직 ────────── */

    /** 주민번호·이름 확인 후 저장 */
    private void _Save(View view) {
        // The button stays disabled while a save is in progress. It is enabled again on the
        // consent failure path or once the server answers.
        view.setEnabled(false);

        if (!ToolsClass.CheckBoxIsChecked(this, R.id.snoreg_workerannounce)) {
            view.setEnabled(true);
            GlobalClass.MessageBox(this, "정보동의 체크를 하고 저장해 주십시오");
        } else {
            ToolsClass.WaitboxShow(this, "저장중", "잠시 기다려주십시오");

            /* nice 인증을 먼저 수행 */
            String name = ToolsClass.EditTextGetText(this, R.id.snoreg_workerrealname);
            String juminNo = ToolsClass.EditTextGetText(this, R.id.snoreg_workerjuminno);
            // The name check runs first. The XML is built only in its callback, so the form values
            // are read when the check completes.
            NiceApiClass.getInstance().JuminNameCheck(juminNo,name).thenAccept(nicejson -> {
                String xml = "";
                xml += ToolsClass.XmlMakeItem("대리점명", GlobalClass.sUserGroup);
                xml += ToolsClass.XmlMakeItem("기사명", GlobalClass.sUserName2);
                xml += ToolsClass.XmlMakeItem("실명", name);
                xml += ToolsClass.XmlMakeItem("주민번호", juminNo);
                xml += ToolsClass.XmlMakeItem("외국인국적", ToolsClass.EditTextGetText(this, R.id.snoreg_workerforeignernation));
                xml += ToolsClass.XmlMakeItem("체류코드", ToolsClass.EditTextGetText(this, R.id.snoreg_workerforeignervisagrade));
                xml += ToolsClass.XmlMakeItem("이륜면허번호", ToolsClass.EditTextGetText(this, R.id.snoreg_workerdriverlicenseno));
                xml += ToolsClass.XmlMakeItem("차량번호", ToolsClass.EditTextGetText(this, R.id.snoreg_workerdrivercarno));
                xml += ToolsClass.XmlMakeItem("운송수단2륜전동자전거", ToolsClass.CheckBoxIsChecked(this, R.id.snoreg_workercartype2) ? "1" : "0");
                xml += ToolsClass.XmlMakeItem("운송수단4륜차량", ToolsClass.CheckBoxIsChecked(this, R.id.snoreg_workercartype4) ? "1" : "0");
                xml += ToolsClass.XmlMakeItem("운송수단도보자전거", ToolsClass.CheckBoxIsChecked(this, R.id.snoreg_workercartype2manual) ? "1" : "0");

                // nicejson에서 인증 결과 추출
                String result = ToolsClass.SimpleJsonGet(nicejson, "result", "");
                // A result other than "ok" shows the message but does not stop the save. The
                // real-name flag is then sent as "1" only if the last reload had it as 1. For
                // example, a failed check with _AuthOldValue 9 sends "0".
                if (!result.equals("ok")) {
                    runOnUiThread(() -> {
                        ToolsClass.WaitboxClose();
                        String msg = "실명확인결과=" + ToolsClass.SimpleJsonGet(nicejson, "message", "");
                        GlobalClass.MessageBoxAutoClose(msg);
                        GlobalClass.MessageBox(this, msg);
                    });
                    xml += ToolsClass.XmlMakeItem("실명확인여부", (_AuthOldValue == 1) ? "1" : "0");
                } else {
                    xml += ToolsClass.XmlMakeItem("실명확인여부", "1");
                }
                /* 저장 */
                // 면허번호 확인완료일 경우 '이륜면허확인여부'를 그대로 '1'로 유지하도록 처리
                xml += ToolsClass.XmlMakeItem("이륜면허확인여부", (_AuthDriverLicenseOldValue == 1) ? "1" : "0");
                DataClass.WorkerSocialNoRegDataSaveAsync(xml).thenAccept(response ->
                        runOnUiThread(() -> {
                            // An empty server response counts as success; any other text is shown
                            // to the user as the error.
                            if (response.equals("")) {
                                // On the failed-check path the wait box was already closed above,
                                // and the activity stays open so the user can correct the fields.
                                if (!result.equals("ok")) {
                                    ToolsClass.Sleep(1000);
                                } else {
                                    ToolsClass.WaitboxClose();
                                    finish(); /* 화면 닫기 */
                                    GlobalClass.MessageBoxAutoClose("저장완료");
                                    GlobalClass.MessageBox(this, "저장완료");
                                }
                            } else {
                                ToolsClass.WaitboxClose();
                                GlobalClass.MessageBox(this, response);
                            }
                            // Runs after every server response, so the save button is usable again
                            // whether or not finish() was called.
                            view.setEnabled(true);
                        })
                );
            });
        }
    }

    /* ────────── 첨부 파일 관련 ────────── */

    private String _AttachFileUserIdGetSNOG() {
        // The attachment key is "SNOG" plus the user id. The existence check, the upload handler
        // and the view handler all use it, so they point to the same stored ID image.
        return "SNOG" + GlobalClass.sUserId;
    }
    private String _AttachFileUserIdGetDLIG() {
        return "DLIG" + GlobalClass.sUserId;
    }

    /** 신분증 첨부 존재 여부 (비동기) */
    private CompletableFuture<Integer> _AttchFileIsExistsSNOGAsync() {
        // The key is sent twice, once as is and once through Encrypt20250311.encrypt, and both are
        // URL-encoded.
        String url = "https://down.fileboard.example/html/board/imgviewchk.asp?r=d"
                + "&b_userid=" + ToolsClass.HttpUrlEncodeUtf8(_AttachFileUserIdGetSNOG())
                + "&board_id=b_board6"
                + "&img=1"
                + "&bdata=" + ToolsClass.HttpUrlEncodeUtf8(Encrypt20250311.encrypt(_AttachFileUserIdGetSNOG()));

        // The request runs on a new MyExecutor created for each call, not on the caller's thread.
        return CompletableFuture.supplyAsync(() -> {
            String result;
            try {
                // The request waits at most 30 seconds. A timeout or any other exception leaves
                // result as "", which is reported as 0.
                result = ToolsClass.HttpGetStringResultUtf8Async(url, "").get(30, TimeUnit.SECONDS);
            } catch (Exception e) {
                result = "";
            }
            // Every '0' character is stripped before the check. For example, "0" or "" gives 0,
            // while "1" or "10" leaves text behind and gives 1.
            return result.replace("0", "").equals("") ? 0 : 1;
        }, new MyExecutor());
    }

    /** 운전면허증 첨부 존재 여부 (비동기) */
    private CompletableFuture<Integer> _AttchFileIsExistsDLIGAsync() {
        // Same check as the ID version, but keyed by "DLIG" plus the user id for the licence
        // image.
        String url = "https://down.fileboard.example/html/board/imgviewchk.asp?r=d"
                + "&b_userid=" + ToolsClass.HttpUrlEncodeUtf8(_AttachFileUserIdGetDLIG())
                + "&board_id=b_board6"
                + "&img=1"
                + "&bdata=" + ToolsClass.HttpUrlEncodeUtf8(Encrypt20250311.encrypt(_AttachFileUserIdGetDLIG()));

        return CompletableFuture.supplyAsync(() -> {
            String result;
            try {
                result = ToolsClass.HttpGetStringResultUtf8Async(url, "").get(30, TimeUnit.SECONDS);
            } catch (Exception e) {
                result = "";
            }
            return result.replace("0", "").equals("") ? 0 : 1;
        }, new MyExecutor());
    }

    /* ────────── 버튼 핸들러 ────────── */

    /** 신분증 업로드 */
    public void onClickUploadSNO(View view) {
        // The button is disabled only for the moment it takes to start opening the page. It is
        // enabled again right after the call returns.
        view.setEnabled(false);
        ToolsClass.WwwBrowserOpenUrl(this,
                "https://down.fileboard.example/html/board/moimwr00.asp?title="
                        + ToolsClass.HttpUrlEncodeUtf8("신분증(면허증,주민등록증 외)")
                        + "&b_userid=" + ToolsClass.HttpUrlEncodeUtf8(_AttachFileUserIdGetSNOG())
                        + "&board_id=b_board6&group_name=board&page=1&mode=add&b_cat=0&order_c=idx_num&order_da=desc&bdata="
                        + ToolsClass.HttpUrlEncodeUtf8(Encrypt20250311.encrypt(_AttachFileUserIdGetSNOG())));

        view.setEnabled(true);
    }

    /** 신분증 보기 */
    public void onClickViewSNO(View view) {
        view.setEnabled(false);
        ToolsClass.WwwBrowserOpenUrl(this,
                "https://down.fileboard.example/html/board/imgview.asp?"
                        + "b_userid=" + ToolsClass.HttpUrlEncodeUtf8(_AttachFileUserIdGetSNOG())
                        + "&board_id=b_board6"
                        + "&img=1"
                        + "&bdata=" + ToolsClass.HttpUrlEncodeUtf8(Encrypt20250311.encrypt(_AttachFileUserIdGetSNOG())));

        view.setEnabled(true);
    }

    /** 운전면허증 업로드 */
    public void onClickUploadDLI(View view) {
        view.setEnabled(false);

        // Opens the licence upload page with the same board settings as the ID upload. Only the
        // title and the "DLIG" key differ.
        ToolsClass.WwwBrowserOpenUrl(this,
                "https://down.fileboard.example/html/board/moimwr00.asp?title="
                        + ToolsClass.HttpUrlEncodeUtf8("면허증")
                        + "&b_userid=" + ToolsClass.HttpUrlEncodeUtf8(_AttachFileUserIdGetDLIG())
                        + "&board_id=b_board6&group_name=board&page=1&mode=add&b_cat=0&order_c=idx_num&order_da=desc&bdata="
                        + ToolsClass.HttpUrlEncodeUtf8(Encrypt20250311.encrypt(_AttachFileUserIdGetDLIG())));

        view.setEnabled(true);
    }

    /** 운전면허증 보기 */
    public void onClickViewDLI(View view) {
        view.setEnabled(false);
        ToolsClass.WwwBrowserOpenUrl(this,
                "https://down.fileboard.example/html/board/imgview.asp?"
                        + "b_userid=" + ToolsClass.HttpUrlEncodeUtf8(_AttachFileUserIdGetDLIG())
                        + "&board_id=b_board6"
                        + "&img=1"
                        + "&bdata=" + ToolsClass.HttpUrlEncodeUtf8(Encrypt20250311.encrypt(_AttachFileUserIdGetDLIG())));

        view.setEnabled(true);
    }

    /** 취소 */
    public void onClickCancel(View view) {
        // Closes the screen without saving. The next visit reloads from the server, so unsaved
        // edits are lost.
        finish();
    }

    /** 저장 클릭 */
    public void onClickOk(View view) {
        view.setEnabled(false);
        // _Save disables the button again and is the one that re-enables it.
        _Save(view);
    }
}
