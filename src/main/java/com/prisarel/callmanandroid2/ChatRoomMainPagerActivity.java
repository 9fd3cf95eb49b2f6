/*
 * Hosts a three-page ViewPager of chat fragments with tab titles, and routes each layout click
 * handler to the page fragment that contains the clicked view. The page array starts with freshly
 * created fragments. instantiateItem overwrites each slot with the instance the FragmentManager
 * actually attaches, and _Forward searches that array for the live view. The activity registers
 * itself in GlobalClass while it exists.
 */
package com.prisarel.callmanandroid2;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The chat pager: stores (대화), notices to stores (공지) and workers (기사). The fragments' layouts name
 * their click handlers with android:onClick, which lands here and is handed to the fragment that
 * holds the view.
 */
public class ChatRoomMainPagerActivity extends AppCompatActivity
{
	private static final String[] TITLES = {"상점", "상점 공지", "기사"};
	private final Fragment[] _aPages = {ChatRoomMainPager_StoreFragment.create(0), ChatRoomMainPager_StoreFragmentMsg.create(1), ChatRoomMainPager_WorkerFragment.create(2)};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		GlobalClass.oThisChatRoomMainPagerActivity = this;
		setContentView(R.layout.chatroommainpager);
		ViewPager pager = findViewById(R.id.chatroommainpager_pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
		{
			@Override
			public Fragment getItem(int position)
			{
				return _aPages[position];
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				// super.instantiateItem hands back the fragment the manager already holds for this
				// position, if there is one. Storing it keeps _aPages pointing at the attached
				// instance rather than at the one built by create.
				return _aPages[position] = (Fragment) super.instantiateItem(container, position);
			}

			@Override
			public int getCount()
			{
				return _aPages.length;
			}

			@Override
			public CharSequence getPageTitle(int position)
			{
				return TITLES[position];
			}
		});
		((SlidingTabLayout) findViewById(R.id.chatroommainpager_tabs)).setViewPager(pager);
		// 상점 공지를 쓰러 왔으면 공지 탭
		pager.setCurrentItem(getIntent().getIntExtra("page", GlobalClass.sAlertMsgToStore.equals("") ? 0 : 1));
	}

	@Override
	protected void onDestroy()
	{
		// The shared reference is cleared only if it still points at this instance, so a newer
		// instance registered meanwhile is left in place.
		if (GlobalClass.oThisChatRoomMainPagerActivity == this)
			GlobalClass.oThisChatRoomMainPagerActivity = null;
		super.onDestroy();
	}

	private void _Forward(String handler, View v)
	{
		for (Fragment f : _aPages)
			for (View p = v; p != null && f.getView() != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
				if (p == f.getView())
				{
					try
					{
						// Reflection looks up a public method with the same name that takes a
						// View. A missing or throwing handler is rethrown as a RuntimeException,
						// and only the first fragment that contains the view is called.
						f.getClass().getMethod(handler, View.class).invoke(f, v);
					}
					catch (Exception e)
					{
						throw new RuntimeException(e);
					}
					return;
				}
	}

	public void onClickInputCancel(View v) { _Forward("onClickInputCancel", v); }

	public void onClickInputSend(View v) { _Forward("onClickInputSend", v); }

	public void onClickSelectAllMember(View v) { _Forward("onClickSelectAllMember", v); }

	public void onClickOpenChatRoom(View v) { _Forward("onClickOpenChatRoom", v); }

	public void onClickChatAgencyAll(View v) { _Forward("onClickChatAgencyAll", v); }

	public void onClickChatAgency1(View v) { _Forward("onClickChatAgency1", v); }

	public void onClickWorkerMessage(View v) { _Forward("onClickWorkerMessage", v); }

	public void onClickStoreAnnounce(View v) { _Forward("onClickStoreAnnounce", v); }
}
