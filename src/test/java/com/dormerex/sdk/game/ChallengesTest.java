/*
 * Drives the challenge screens end to end in Robolectric, with the helpers here playing the
 * phone's part. start builds a screen, next builds whichever screen the app started last and
 * remembers its request code, and back hands a finished screen's result to the screen that asked
 * for it. Tests sign a player in, open the challenge tabs, act on list rows through item and menu,
 * then check both the list on screen and the server's listing through isOpen. Challenges the
 * server already holds are named by id (s1, s2, s4, s5), and challenge() makes new ones.
 */
package com.dormerex.sdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerex.SdkTestCase;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.managers.game.ChallengeCenter;
import com.dormerex.managers.game.ChallengeManager;
import com.dormerex.model.Challenge;
import com.dormerex.model.GameRankingItem;
import com.dormerex.util.ImageManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The challenge screens as the dashboard's Challenges button opens them, against the server stand-in. */
public class ChallengesTest extends SdkTestCase {
    /**
     * Package name passed to ChallengeCenter.createChallenge when a test makes its own challenge.
     */
    private static final String PKG = "com.melsarix.studio.kaka.valentine";
    /**
     * Request code of each screen that next() built, keyed by the activity instance, so back() can
     * answer under the code its caller used; JUnit makes a new test instance for each test, so
     * each test starts with an empty map.
     */
    private final Map<Activity, Integer> mRequestCodes = new HashMap<Activity, Integer>();

    /** A new open challenge of a seed player who scored 100, as a game posts one after a round. */
    private static Challenge challenge(String player, int stake) throws InterruptedException {
        // The given player stays signed in after this returns, so a test that wants someone else
        // to act must sign in again, as the tests do.
        signIn(player);
        GameRankingItem score = new GameRankingItem();
        score.setScore(100);
        // getResult() unwraps the created Challenge; the tests then look up its id in lists and in
        // isOpen.
        return ChallengeCenter.createChallenge(PKG, 1, TaplerCredentialManager.getInstance().getCurrentUser(),
                "valentine", player + " dares you", stake, score).getResult();
    }

    /** Whether the server still lists the challenge as open. */
    private static boolean isOpen(String challengeId) {
        // The cache is dropped first so the listing reflects the latest state and not an earlier
        // copy; without this, a challenge accepted, declined or deleted a moment ago could still
        // be found.
        ChallengeManager.getInstance().clearCache();
        // Only this one call with bounds 0 and 50 is scanned, so a challenge the server does not
        // return in it reads as not open.
        for (Challenge c : ChallengeCenter.getAllChallenges("createTime", 0, 50)) {
            if (c.getChallengeId().equals(challengeId)) {
                return true;
            }
        }
        return false;
    }

    private static <T extends Activity> T start(Class<T> c) {
        // setup() takes the activity through create, start and resume, so its views exist when the
        // caller gets it.
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    /** Creates the activity the app started last, as the phone does. */
    private Activity next() throws Exception {
        // Takes the most recent start request the application recorded and not yet consumed; if
        // nothing was started, r is null and the next line throws NullPointerException.
        IntentForResult r = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
        // The class is resolved by name from the intent's component, so the intent must be
        // explicit and name an Activity subclass, or asSubclass throws ClassCastException.
        Activity a = Robolectric.buildActivity(Class.forName(r.intent.getComponent().getClassName()).asSubclass(Activity.class),
                r.intent).setup().get();
        // Remembered so back() can replay the result under the same request code that was used to
        // start this screen.
        mRequestCodes.put(a, r.requestCode);
        return a;
    }

    /** Hands a finished screen's result to the one that asked for it. */
    private void back(Activity done, Activity caller) {
        // The screen must have called finish() itself; passing on the result of a screen that is
        // still open would not match what the phone does.
        assertTrue(done.isFinishing());
        // For a screen not built by next(), the map returns null and unboxing it to the int
        // request code throws.
        shadowOf(caller).callOnActivityResult(mRequestCodes.get(done), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The avatar an image view shows, as its image or its background. */
    private static boolean shows(View icon, String avatarId) {
        // The background is checked first because some avatar views carry the picture there; a
        // view with neither must be an ImageView holding a BitmapDrawable, or the casts fail.
        Drawable d = icon.getBackground() != null ? icon.getBackground() : ((ImageView) icon).getDrawable();
        // Compares pixels with the bitmap ImageManager builds for that avatar id, so this proves
        // which avatar is shown, not just that some picture is.
        return ((BitmapDrawable) d).getBitmap().sameAs(ImageManager.getInstance().parseUserIconById(avatarId));
    }

    /** The tab's own activity (ChallengeTabsActivity shows one at a time). */
    private static Activity tab(ChallengeTabsActivity tabs) {
        // Returns whatever tab ChallengeTabsActivity currently hosts through its
        // LocalActivityManager; after a tab switch it must be called again.
        return tabs.getLocalActivityManager().getCurrentActivity();
    }

    /** The open challenges, as the dashboard's Challenges button first shows them. */
    private static Activity openChallenges() throws InterruptedException {
        // The tabs open on the open-challenges list, so the current tab activity is that list;
        // settle() runs before callers read its rows.
        Activity open = tab(start(ChallengeTabsActivity.class));
        settle();
        return open;
    }

    /** The row of the challenge in the list, or -1. */
    private static int row(ListView list, String challengeId) {
        // Linear scan of the adapter by challenge id; the -1 result lets tests assert that a
        // challenge has left the list after it is accepted, sent again or deleted.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (challengeId.equals(((Challenge) list.getAdapter().getItem(i)).getChallengeId())) {
                return i;
            }
        }
        return -1;
    }

    private static void item(ListView list, int row) throws InterruptedException {
        // A row view is built fresh from the adapter and clicked, so the row need not be on
        // screen; the id passed with the click is 0.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        settle();
    }

    /** Long-presses the row and picks item n of the menu that opens. */
    private static void menu(ListView list, int row, int n) throws InterruptedException {
        // The child index is the row minus the first visible position, so the row must be on
        // screen or getChildAt returns null.
        list.showContextMenuForChild(list.getChildAt(row - list.getFirstVisiblePosition()));
        // The long press shows the context menu as an AlertDialog list, and the latest dialog is
        // taken to be that menu.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The click goes by position only, with a null view, so the menu's listener must work from
        // the position alone.
        menu.performItemClick(null, n, 0);
        settle();
    }

    /**
     * After back() the same ListView reference is checked again, so accepting must update the open
     * list in place rather than through a new screen.
     */
    @Test
    public void openChallengesSortShowAndAccept() throws Exception {
        signIn("luna");
        Activity open = openChallenges();
        ListView list = (ListView) view(open, "challenge_list");
        menu(list, 0, 0); // by stake
        // Starts at 1 to compare each row with the one before it; ties pass, so equal stakes may
        // appear in any order.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            assertTrue(((Challenge) list.getAdapter().getItem(i - 1)).getStake() >= ((Challenge) list.getAdapter().getItem(i)).getStake());
        }
        item(list, row(list, "s2"));
        Activity detail = next();
        // The shout and the creator's rank text are joined with a space so one assertion checks
        // both views.
        assertEquals("A friendly round? Rex is ranked #2", text(detail, "shout") + " " + text(detail, "creator_rank"));
        click(detail, "btn_accept");
        // The accept result returns to the open-list tab, which must drop s2 from its adapter.
        back(detail, open);
        assertEquals(-1, row(list, "s2"));
        assertFalse(isOpen("s2"));
    }

    /**
     * The edit step chains three screens: edit from the menu opens the editor, whose stake button
     * opens SetStakeActivity; results go back in order, stake screen to editor and then editor to
     * list.
     */
    @Test
    public void myChallengesSendAgainEditDeleteAndCreate() throws Exception {
        signIn("luna");
        ChallengeTabsActivity tabs = start(ChallengeTabsActivity.class);
        settle();
        click(tabs, "manage_challenges");
        click(tab(tabs), "btn_my_creation");
        Activity mine = next();
        settle();
        ListView list = (ListView) view(mine, "challenge_list");
        item(list, row(list, "s5")); // expired
        Activity detail = next();
        // Sending an expired challenge again replaces it: s5 leaves the list and a new entry with
        // the shout checked below appears.
        click(detail, "btn_send_again");
        back(detail, mine);
        assertEquals(-1, row(list, "s5"));
        // Takes the resent challenge to be the last row of the adapter.
        Challenge again = (Challenge) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        assertEquals("Anyone up for a rematch?", again.getShout());

        menu(list, row(list, "s1"), 0); // edit
        Activity edit = next();
        click(edit, "btn_stake");
        Activity stake = next();
        ((TextView) view(stake, "stake_value")).setText("30");
        click(stake, "btn_set");
        // The stake result must reach the editor before btn_ok, or the saved edit would keep the
        // old stake.
        back(stake, edit);
        ((TextView) view(edit, "shout")).setText("Beat my 4,200, I dare you!");
        click(edit, "btn_ok");
        back(edit, mine);
        Challenge edited = (Challenge) list.getAdapter().getItem(row(list, "s1"));
        assertEquals(30, edited.getStake());
        assertEquals("Beat my 4,200, I dare you!", edited.getShout());

        // Delete runs straight from the menu with no next screen; both the row and the server's
        // listing must lose the resent challenge.
        menu(list, row(list, again.getChallengeId()), 1); // delete
        assertEquals(-1, row(list, again.getChallengeId()));
        assertFalse(isOpen(again.getChallengeId()));

        // a game creates a challenge after a round
        ChallengeCenter.getInstance().createChallenge("valentine", "Fresh round", 19, 2500, null);
        // The settle lets the creation finish; the cache is then cleared so getUserChallenges
        // reads the new challenge, which the test expects first.
        settle();
        ChallengeManager.getInstance().clearCache();
        Challenge fresh = ChallengeCenter.getUserChallenges(0, 50).get(0);
        // The call's arguments come back as the shout "Fresh round", a stake of 19 and a creator
        // score of 2500; the null last argument is accepted.
        assertEquals("Fresh round", fresh.getShout());
        assertEquals(19, fresh.getStake());
        assertEquals(2500, fresh.getCreatorScore().getScore());
    }

    /**
     * The history row for s4 is built straight from the adapter, so what it shows does not depend
     * on scrolling.
     */
    @Test
    public void historyShowsWinnerLoserStakeAndBothAvatars() throws Exception {
        signIn("luna");
        ChallengeTabsActivity tabs = start(ChallengeTabsActivity.class);
        click(tabs, "manage_challenges");
        click(tab(tabs), "btn_history");
        ListView list = (ListView) view(next(), "history_list");
        settle(); // the creators' avatars are fetched behind the list
        View row = list.getAdapter().getView(row(list, "s4"), null, list);
        // Expected text, joined by spaces: the winner label, Luna as winner, Rex as loser, and the
        // stake with a plus sign.
        assertEquals("Winner Luna Rex +7", text(row, "winner") + " " + text(row, "winner_name") + " "
                + text(row, "loser_name") + " " + text(row, "stake"));
        assertTrue(view(row, "creator_icon").getBackground() instanceof BitmapDrawable); // Luna's, fetched
        assertTrue(shows(view(row, "receiver_icon"), "3")); // Rex's
    }

    /**
     * Rex posts a challenge with a score of 100 and a stake of 8, and Mika accepts it from the
     * open list; the game then submits 200, and the result screen must show the win with both
     * scores and both avatars.
     */
    @Test
    public void submitScoreShowsTheResultOfTheAcceptedChallenge() throws Exception {
        Challenge dare = challenge("rex", 8);
        signIn("mika");
        ListView list = (ListView) view(openChallenges(), "challenge_list");
        item(list, row(list, dare.getChallengeId()));
        click(next(), "btn_accept");
        // the game, after its round
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Called from a plain activity of the game, not from the challenge screens, as a game does
        // after a round; the null last argument is accepted.
        ChallengeResultActivity.submitScore(game, 200, null);
        settle();
        Activity result = next();
        // The three views are joined by spaces: the outcome, the creator's score under Rex's name,
        // and the submitting player's score shown as You.
        assertEquals("You won 12 credits! Rex:100 You:200", text(result, "result") + " " + text(result, "creator_score")
                + " " + text(result, "receiver_score"));
        assertTrue(shows(view(result, "creator_icon"), "3")); // Rex's
        assertTrue(shows(view(result, "receiver_icon"), "5")); // Mika's
        click(result, "btn_ok");
        assertTrue(result.isFinishing());
    }

    /**
     * Accepting through ChallengeCenter alone, with no screen listening, must still tie the next
     * submitScore to that challenge.
     */
    @Test
    public void aChallengeAcceptedWithNoListenerTakesTheScore() throws Exception {
        Challenge dare = challenge("rex", 8);
        signIn("mika");
        ChallengeCenter.getInstance().acceptChallenge(dare);
        settle();
        ChallengeResultActivity.submitScore(Robolectric.buildActivity(Activity.class).setup().get(), 200, null);
        settle();
        assertEquals("You won 12 credits!", text(next(), "result"));
    }

    /**
     * Pip cannot cover a stake of 10, so accept shows the credits toast and keeps the detail open;
     * decline then finishes the screen and takes the challenge off the open listing.
     */
    @Test
    public void stakesStayWithinOneToFiftyAndTheCredits() throws Exception {
        Challenge dare = challenge("rex", 10);
        signIn("pip"); // 3 credits
        ListView list = (ListView) view(openChallenges(), "challenge_list");
        item(list, row(list, dare.getChallengeId()));
        Activity detail = next();
        click(detail, "btn_accept");
        assertEquals("You do not have enough credits for this stake.", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        click(detail, "btn_decline");
        assertTrue(detail.isFinishing());
        assertFalse(isOpen(dare.getChallengeId()));

        // SetStakeActivity is built directly with a stake of 20 and only 3 credits so that its
        // limits can be tested on their own.
        Activity stake = Robolectric.buildActivity(SetStakeActivity.class,
                new Intent(detail, SetStakeActivity.class).putExtra("Stake", 20).putExtra("Credits", 3)).setup().get();
        TextView value = (TextView) view(stake, "stake_value");
        // Each edit is clamped as it is typed: 75, and an 11-digit number too large for an int,
        // both show 50, and increase does not go past it.
        value.setText("75");
        assertEquals("50", value.getText().toString());
        value.setText("99999999999");
        assertEquals("50", value.getText().toString());
        click(stake, "btn_increase");
        assertEquals("50", value.getText().toString());
        // At the low end 0 shows 1, and reduce does not go below it.
        value.setText("0");
        assertEquals("1", value.getText().toString());
        click(stake, "btn_reduce");
        assertEquals("1", value.getText().toString());
        // 4 is inside 1..50 but above the 3 credits, so btn_set keeps the screen open; one reduce
        // gives 3, which is accepted and returned as the Stake extra.
        value.setText("4");
        click(stake, "btn_set");
        assertFalse(stake.isFinishing());
        click(stake, "btn_reduce");
        click(stake, "btn_set");
        assertEquals(3, shadowOf(stake).getResultIntent().getIntExtra("Stake", 0));
    }

    /**
     * A sign-out broadcast naming another package and this user's id clears the current user here
     * too; a decline with nobody signed in must then fail with a toast and leave the challenge
     * open.
     */
    @Test
    public void declineWithNobodySignedInFailsWithoutCrashing() throws Exception {
        Challenge dare = challenge("rex", 5);
        signIn("mika");
        ListView list = (ListView) view(openChallenges(), "challenge_list");
        // another game on the phone signs this account out
        Intent signout = new Intent("intent.action.dormerex.signout").putExtra("package", "com.example.other")
                .putExtra("userId", TaplerCredentialManager.getInstance().getCurrentUser().getUserId());
        RuntimeEnvironment.getApplication().sendBroadcast(signout);
        settle();
        assertNull(TaplerCredentialManager.getInstance().getCurrentUser());
        item(list, row(list, dare.getChallengeId()));
        Activity detail = next();
        click(detail, "btn_decline");
        // With no user, the decline fails and shows the same message as for a challenge already
        // taken, and the test goes on without a crash.
        assertEquals("This challenge has already been taken.", ShadowToast.getTextOfLatestToast());
        assertTrue(isOpen(dare.getChallengeId()));
    }
}
