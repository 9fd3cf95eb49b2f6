/*
 * Settings screen where the user picks five map display options with radio buttons, stored as
 * integer codes in GlobalClass static fields and in shared preferences. onCreate inflates the
 * layout and binds the buttons in _Init. onResume copies the stored codes into the buttons through
 * _Load. onPause reads the buttons back into codes through _Save and persists them, so leaving the
 * screen by any route, including the close button, stores the current choice.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

public class MapViewTypeSetupActivity extends Activity {

	//region < 관련변수 Variables >

	private RadioButton
	//tagName[00]           //회전
			rdoRotate_Allow = null, // 허용
			rdoRotate_Fix = null, // 고정
	//tagName[10]           //지도
			rdoS1_All = null, // 전체
			rdoS1_All_PlusIng = null, // 전체(+미완료)
			rdoS1_Store = null, // 업소
			rdoS1_Dest = null, // 목적지
	//tagName[20]           //배차
			rdoS2_All = null, // 전체
			rdoS2_Store = null, // 업소
			rdoS2_Dest = null, // 목적지
	//tagName[30]           //매칭
			rdoS3_All = null, // 전체
			rdoS3_Store = null, // 업소
			rdoS3_Dest = null, // 목적지
	//tagName[40]           //음성
			rdoS4_All = null, // 전체
			rdoS4_Store = null, // 업소
			rdoS4_Dest = null; // 목적지

	//endregion


	//region < 이벤트관련 Events >

	@Override
	public void onBackPressed() {
		// Closes this screen; the onPause that follows runs _Save on the way out.
		super.onBackPressed();
	}

	//endregion

	// region < onResume, onPause >

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so codes changed while the screen was paused are shown; the
		// buttons are bound by then because onCreate always runs before the first onResume.
		_Load();
	}

	@Override
	public void onPause() {
		// Saving on every pause, not only on close, keeps the choice if the system stops or
		// destroys the activity.
		_Save();
		super.onPause();
	}

	//endregion


	//region < 초기화 _Init >

	private void _Init() {

		// Must run after setContentView, since findViewById searches the inflated layout; until
		// then every button field is null and _Load would fail.
		rdoRotate_Allow = (RadioButton) findViewById(R.id.mapviewtypesetup_rotate_allow);
		rdoRotate_Fix = (RadioButton) findViewById(R.id.mapviewtypesetup_rotate_fix);

		//tagName[10]
		rdoS1_All = (RadioButton) findViewById(R.id.mapviewtypesetup_s1_all);
		rdoS1_All_PlusIng = (RadioButton) findViewById(R.id.mapviewtypesetup_s1_all_plusing);
		rdoS1_Store = (RadioButton) findViewById(R.id.mapviewtypesetup_s1_store);
		rdoS1_Dest = (RadioButton) findViewById(R.id.mapviewtypesetup_s1_dest);

		//tagName[20]
		rdoS2_All = (RadioButton) findViewById(R.id.mapviewtypesetup_s2_all);
		rdoS2_Store = (RadioButton) findViewById(R.id.mapviewtypesetup_s2_store);
		rdoS2_Dest = (RadioButton) findViewById(R.id.mapviewtypesetup_s2_dest);

		//tagName[30]
		rdoS3_All = (RadioButton) findViewById(R.id.mapviewtypesetup_s3_all);
		rdoS3_Store = (RadioButton) findViewById(R.id.mapviewtypesetup_s3_store);
		rdoS3_Dest = (RadioButton) findViewById(R.id.mapviewtypesetup_s3_dest);

		//tagName[40]
		rdoS4_All = (RadioButton) findViewById(R.id.mapviewtypesetup_s4_all);
		rdoS4_Store = (RadioButton) findViewById(R.id.mapviewtypesetup_s4_store);
		rdoS4_Dest = (RadioButton) findViewById(R.id.mapviewtypesetup_s4_dest);
	}

	//endregion


	//region < 데이터설정 _Load >

	private void _Load() {

		//tagName[00]
		if(GlobalClass._iMapViewTypeRotate == 1) { // 허용
			rdoRotate_Allow.setChecked(true);
			rdoRotate_Fix.setChecked(false);
		}
		else if(GlobalClass._iMapViewTypeRotate == 2) { // 고정
			rdoRotate_Allow.setChecked(true);
			rdoRotate_Fix.setChecked(false);
		}

		// This if/else decides the final rotation buttons: code 1 checks Allow, and any other
		// value, for example 2 or 0, checks Fix.
		if(GlobalClass._iMapViewTypeRotate == 1) {
			rdoRotate_Allow.setChecked(true);
			rdoRotate_Fix.setChecked(false);
		}
		else {
			rdoRotate_Allow.setChecked(false);
			rdoRotate_Fix.setChecked(true);
		}

		//tagName[10]
		if(GlobalClass._iMapViewTypeS1 == 1) { // 업소
			rdoS1_All.setChecked(false);
			rdoS1_All_PlusIng.setChecked(false);
			rdoS1_Store.setChecked(true);
			rdoS1_Dest.setChecked(false);
		}
		else if(GlobalClass._iMapViewTypeS1 == 2) { // 목적지
			rdoS1_All.setChecked(false);
			rdoS1_All_PlusIng.setChecked(false);
			rdoS1_Store.setChecked(false);
			rdoS1_Dest.setChecked(true);
		}
		else { // 전체
			// Codes 1 and 2 are handled above, so here 4 checks All and anything else, such as 5
			// or 0, checks All_PlusIng. Each branch sets all four buttons, so no check from an
			// earlier load is left over.
			if(GlobalClass._iMapViewTypeS1 == 4) {
				rdoS1_All.setChecked(true);
				rdoS1_All_PlusIng.setChecked(false);
				rdoS1_Store.setChecked(false);
				rdoS1_Dest.setChecked(false);
			}
			else {
				rdoS1_All.setChecked(false);
				rdoS1_All_PlusIng.setChecked(true);
				rdoS1_Store.setChecked(false);
				rdoS1_Dest.setChecked(false);
			}
		}

		//tagName[20]
		if(GlobalClass._iMapViewTypeS2 == 1) { // 업소
			rdoS2_All.setChecked(false);
			rdoS2_Store.setChecked(true);
			rdoS2_Dest.setChecked(false);
		}
		else if(GlobalClass._iMapViewTypeS2 == 2) { // 목적지
			rdoS2_All.setChecked(false);
			rdoS2_Store.setChecked(false);
			rdoS2_Dest.setChecked(true);
		}
		else { // 전체
			// Any code other than 1 or 2 shows All, so 0 and 4 look the same; _Save writes All
			// back as 4.
			rdoS2_All.setChecked(true);
			rdoS2_Store.setChecked(false);
			rdoS2_Dest.setChecked(false);
		}

		//tagName[30]
		if(GlobalClass._iMapViewTypeS3 == 1) { // 업소
			rdoS3_All.setChecked(false);
			rdoS3_Store.setChecked(true);
			rdoS3_Dest.setChecked(false);
		}
		else if(GlobalClass._iMapViewTypeS3 == 2) { // 목적지
			rdoS3_All.setChecked(false);
			rdoS3_Store.setChecked(false);
			rdoS3_Dest.setChecked(true);
		}
		else { // 전체
			// Same 1, 2, other mapping as the group above.
			rdoS3_All.setChecked(true);
			rdoS3_Store.setChecked(false);
			rdoS3_Dest.setChecked(false);
		}

		//tagName[40]
		if(GlobalClass._iMapViewTypeS4 == 1) { // 업소
			rdoS4_All.setChecked(false);
			rdoS4_Store.setChecked(true);
			rdoS4_Dest.setChecked(false);
		}
		else if(GlobalClass._iMapViewTypeS4 == 2) { // 목적지
			rdoS4_All.setChecked(false);
			rdoS4_Store.setChecked(false);
			rdoS4_Dest.setChecked(true);
		}
		else { // 전체
			rdoS4_All.setChecked(true);
			rdoS4_Store.setChecked(false);
			rdoS4_Dest.setChecked(false);
		}
	}

	//endregion


	//region < 데이터저장 _Save >

	private void _Save() {

		//tagName[00]
		if(rdoRotate_Allow.isChecked()) GlobalClass._iMapViewTypeRotate = 1; // 허용
		else if(rdoRotate_Fix.isChecked()) GlobalClass._iMapViewTypeRotate = 2; // 고정
		else GlobalClass._iMapViewTypeRotate = 1; // 허용 (디폴트)

		//tagName[10]
		if(rdoS1_Store.isChecked()) GlobalClass._iMapViewTypeS1 = 1; // 업소
		else if(rdoS1_Dest.isChecked()) GlobalClass._iMapViewTypeS1 = 2; // 목적지
		else {
			// Store and Dest are unchecked here. 5 is written only when All_PlusIng is checked and
			// All is not, and otherwise 4 is written, even with no S1 button checked. For example,
			// All_PlusIng checked gives 5, which _Load shows as All_PlusIng again.
			if(!rdoS1_All.isChecked() && rdoS1_All_PlusIng.isChecked()) GlobalClass._iMapViewTypeS1 = 5; // 전체(+미완료)
			else GlobalClass._iMapViewTypeS1 = 4; // 전체 (디폴트)
		}

		//tagName[20]
		if(rdoS2_Store.isChecked()) GlobalClass._iMapViewTypeS2 = 1; // 업소
		else if(rdoS2_Dest.isChecked()) GlobalClass._iMapViewTypeS2 = 2; // 목적지
		else GlobalClass._iMapViewTypeS2 = 4; // 전체 (디폴트)

		//tagName[30]
		if(rdoS3_Store.isChecked()) GlobalClass._iMapViewTypeS3 = 1; // 업소
		else if(rdoS3_Dest.isChecked()) GlobalClass._iMapViewTypeS3 = 2; // 목적지
		else GlobalClass._iMapViewTypeS3 = 4; // 전체 (디폴트)

		//tagName[40]
		if(rdoS4_Store.isChecked()) GlobalClass._iMapViewTypeS4 = 1; // 업소
		else if(rdoS4_Dest.isChecked()) GlobalClass._iMapViewTypeS4 = 2; // 목적지
		else GlobalClass._iMapViewTypeS4 = 4; // 전체 (디폴트)



		// Persists each code as a decimal string; for example, rotation code 2 is stored as "2"
		// under MapViewTypeRotate.
		GlobalClass.SharedPreferenceSet("MapViewTypeRotate", String.valueOf(GlobalClass._iMapViewTypeRotate));
		GlobalClass.SharedPreferenceSet("MapViewTypeS1", String.valueOf(GlobalClass._iMapViewTypeS1));
		GlobalClass.SharedPreferenceSet("MapViewTypeS2", String.valueOf(GlobalClass._iMapViewTypeS2));
		GlobalClass.SharedPreferenceSet("MapViewTypeS3", String.valueOf(GlobalClass._iMapViewTypeS3));
		GlobalClass.SharedPreferenceSet("MapViewTypeS4", String.valueOf(GlobalClass._iMapViewTypeS4));
	}

	//endregion


	//region < onCreate >

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers this instance in a static GlobalClass field before the layout is inflated.
		GlobalClass.oThisMapViewTypeSetupActivity = this;
		setContentView(R.layout.mapviewtypesetuplayout);
		_Init();
	}

	//endregion


	//region < 버튼클릭 onClickClose >

	public void onClickClose(View view) {
		// The message says a map that is already open picks up the settings only when it is
		// reopened; onBackPressed then closes this screen, and the resulting onPause saves.
		GlobalClass.MessageBoxAutoClose("현재 열린 지도는 다시 열릴 때 설정이 반영됩니다");
		onBackPressed();
	}

	//endregion

}
