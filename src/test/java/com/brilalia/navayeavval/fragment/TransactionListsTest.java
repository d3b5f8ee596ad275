/*
 * Checks the three lists opened from the profile tab, lottery codes and bank and non-bank
 * transactions, including their empty text and their second page. Each test starts through home,
 * which clears ProfileFragment.phoneNumber, sets the user and waits until the profile load fills
 * that static field again, because the lists ask the server by that number. open then selects the
 * profile tab and clicks a row, both on the same whole-screen view.
 */
package com.brilalia.navayeavval.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.activity.HomeActivity;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.MainTabsFragments.ProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TransactionListsTest extends ServerTestBase {

    /** The home screen of this user, once its profile tab has loaded the mobile number the lists ask by. */
    private View home(String user) throws Exception {
        // Cleared first so the wait below sees this test's load and not a number left over from an
        // earlier test.
        ProfileFragment.phoneNumber = "";
        Core.getInstance().getDataHolder().setUserId(user);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> !ProfileFragment.phoneNumber.isEmpty());
        // The decor view covers the whole window, so later lookups find the views of whichever
        // page is shown.
        return home.getWindow().getDecorView();
    }

    /** Opens a list from the profile tab. */
    private static void open(View screen, int row) {
        screen.findViewById(R.id.profile).performClick();
        screen.findViewById(row).performClick();
    }

    @Test
    public void bankTransactionsFromTheProfile() throws Exception {
        View screen = home("U1");
        open(screen, R.id.linearBankTransaction);
        waitUntil(() -> showsText(screen, "123456"));
        // Each text is passed as the assertion message, so a failure names the text that is
        // missing.
        for (String text : new String[]{"تراکنش های بانکی", "موفق", "1398/02/10 12:30", "خرید اشتراک", "50000 تومان",
                "انصراف", "-", "1398/01/05 09:12", "افزایش اعتبار", "20000 تومان"})
            assertTrue(text, showsText(screen, text));
    }

    @Test
    public void nonBankTransactionsFromTheProfile() throws Exception {
        View screen = home("U1");
        open(screen, R.id.linearNonBankTransaction);
        waitUntil(() -> showsText(screen, "50000 ریال"));
        for (String text : new String[]{"تراکنش های غیر بانکی", "60000 ریال", "1398/02/10", "1398/03/10"})
            assertTrue(text, showsText(screen, text));
    }

    @Test
    public void emptyListsSayThereIsNothing() throws Exception {
        // U2 has no records, so each list shows its empty text instead.
        View screen = home("U2");
        open(screen, R.id.linearLotteryCode);
        waitUntil(() -> showsText(screen, "هنوز کد قرعه کشی ندارید"));
        open(screen, R.id.linearBankTransaction);
        waitUntil(() -> showsText(screen, "تراکنش های بانکی") && showsText(screen, "تراکنشی ثبت نشده است"));
        open(screen, R.id.linearNonBankTransaction);
        waitUntil(() -> showsText(screen, "تراکنش های غیر بانکی") && showsText(screen, "تراکنشی ثبت نشده است"));
    }

    @Test
    public void scrollingToTheEndLoadsTheSecondPage() throws Exception {
        synchronized (server) {
            for (int i = 0; i < 20; i++) {
                StubServer.Ticket ticket = new StubServer.Ticket();
                // Ticket and non-bank records match the user by mobile number, and bank records by
                // user id.
                ticket.mobile = "09120000001";
                ticket.code = "T" + i;
                server.data().tickets.add(ticket);
                StubServer.BankTx bank = new StubServer.BankTx();
                bank.userid = "U1";
                bank.status = "PENDING";
                bank.refrenceId = "R" + i;
                server.data().bank.add(bank);
                StubServer.NonBankTx nonBank = new StubServer.NonBankTx();
                nonBank.mobile = "09120000001";
                nonBank.datetime = "D" + i;
                server.data().nonbank.add(nonBank);
            }
        }
        View screen = home("U1");
        // The expected totals after the second page are the stub's existing records plus these 20:
        // 2, 2 and 1 existing, so 22, 22 and 21; the first page holds 15.
        int[][] lists = {{R.id.linearLotteryCode, 22}, {R.id.linearBankTransaction, 22}, {R.id.linearNonBankTransaction, 21}};
        String[] last = {"T19", "R19", "D19"};
        for (int i = 0; i < 3; i++) {
            open(screen, lists[i][0]);
            waitUntil(() -> screen.findViewById(R.id.recylerView) != null
                    && ((RecyclerView) screen.findViewById(R.id.recylerView)).getAdapter().getItemCount() == 15);
            RecyclerView list = screen.findViewById(R.id.recylerView);
            // Copied to a local that the lambda can capture.
            String lastRow = last[i];
            // Scrolls a step each time the condition is checked until the last added row is on
            // screen; reaching the end of the list asks for the second page.
            waitUntil(() -> {
                list.scrollBy(0, 1000);
                return showsText(screen, lastRow);
            });
            assertEquals(lists[i][1], list.getAdapter().getItemCount());
        }
    }
}
