package com.brilalia.navayeavval.core;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brilalia.navayeavval.R;

/**
 * Stacks pages in R.id.container, over the activity's own content. Every page goes on the back
 * stack, so back (clearFragment) and a page's own popBackStack return to the page below it.
 */
public class Navigator {

    /**
     * Shows the fragment in place of the page on top of the stack.
     */
    public void beginTransaction(Fragment fragment, String tag, FragmentManager fragmentManager) {
        beginTransaction(fragment, tag, fragmentManager, false);
    }

    /**
     * With add true the fragment is added over the current top page, which stays alive below it
     * (its view and state are kept for the way back). With add false it replaces that page.
     */
    public void beginTransaction(Fragment fragment, String tag, FragmentManager fragmentManager, boolean add) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (add)
            transaction.add(R.id.container, fragment, tag);
        else
            transaction.replace(R.id.container, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * Pops the top stacked page. Returns false when nothing is stacked, so the caller can leave
     * the screen instead.
     */
    public boolean clearFragment(FragmentManager fragmentManager) {
        if (fragmentManager.getBackStackEntryCount() == 0)
            return false;
        fragmentManager.popBackStack();
        return true;
    }

    /**
     * Pops every page stacked in containerViewId (all pages go there), uncovering the activity's
     * own content. The pop is queued after any pending commit, so a page still on its way is
     * cleared too.
     */
    public void clearFragment(FragmentManager fragmentManager, int containerViewId) {
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
