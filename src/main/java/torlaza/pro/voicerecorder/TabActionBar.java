/*
 * Puts an Activity's action bar into tab navigation and binds each added tab to a Fragment shown
 * inside a given layout container. Selecting a tab adds its fragment the first time and only shows
 * it afterwards, and unselecting it hides the fragment, so fragment instances keep their state
 * across tab switches. After each selection onShowTabCallback runs; it is empty here so that
 * subclasses can override it.
 */
package torlaza.pro.voicerecorder;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

class TabActionBar {

	ActionBar actionbar;
	
	//各タブに表示するフラグメントは、onCreateViewが呼ばれてしまうので、本クラスの中で呼び出すインスタンスは工夫してください。
	//表示したフラグメントの位置をrelative,linearのregion_idと合わせてください。
	TabActionBar(Activity activity)
	{
		// getActionBar returns null when the theme has no action bar, and setNavigationMode then
		// throws.
		actionbar = activity.getActionBar();
		//タブナビゲーションの指定。
        actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        
	}
	
	/**
	 * There is one listener per tab, holding the fragment, its container id and an optional
	 * listener.
	 */
	private class NormalTabListener implements ActionBar.TabListener {
        // 状態
        private Fragment fragment;
        private int target_layout_id;
        private TabActionBarListener listener;

        public NormalTabListener(Fragment fragment, int target_layout_id, TabActionBarListener listener) {
            this.fragment = fragment;
            this.target_layout_id = target_layout_id;
            this.listener = listener;
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab,
                FragmentTransaction ft) {
        	//fragmentが表示されていなければ追加・表示。インスタンスは既にあるのでインスタンスの内容は持ってくれる。
        	//表示済みでも、インスタンスが消えてない限り、データを持っている。
            if (!fragment.isAdded()) {
                // The first selection adds the fragment under the fixed tag "tag" and does not
                // call the listener's onShow.
                ft.add(target_layout_id, fragment, "tag");
            } else {
                ft.show(fragment);
                // onShow runs only when an already added fragment is shown again, and the listener
                // may be null.
                if(listener != null) listener.onShow();
            }
            onShowTab(tab, ft);
            
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab,
                FragmentTransaction ft) {
            // 隠すのみ
            ft.hide(fragment);
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab,
                FragmentTransaction ft) {
            // Nothing.
        }
        
        public void onShowTab( ActionBar.Tab tab, FragmentTransaction ft)
        {

        }
    }

    /**
    * タブを追加する。表示するFragmentと、表示先layoutをセット
    * @param title タブのタイトル
    */
	public void addTab(String title, Fragment fragment, int layout_id)
	{
		// Passing -1 means no icon, and a null listener skips onShow.
		addTab(title, fragment, layout_id, -1, null);
	}
	
	public void addTab(String title, Fragment fragment, int layout_id,int icon_id, TabActionBarListener listener)
	{
		ActionBar.Tab target = actionbar.newTab().setText(title).setTabListener(new NormalTabListener(fragment, layout_id, listener){

            @Override
            public void onShowTab(ActionBar.Tab tab,
                    FragmentTransaction ft) {
            	// Routes each selection to the outer onShowTabCallback so TabActionBar subclasses
            	// can react.
            	TabActionBar.this.onShowTabCallback(tab, ft);
            }
        });
		if(icon_id != -1)
		{
			target.setIcon(icon_id);
		}
        actionbar.addTab(target);
	}

	public void onShowTabCallback(ActionBar.Tab tab, FragmentTransaction ft)
	{
		
	}
	
}
