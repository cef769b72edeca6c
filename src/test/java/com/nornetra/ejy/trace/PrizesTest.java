/*
 * Follows a hunt's winners screen to the user's gift list, redeems one gift, and then finds it
 * marked as redeemed. It also checks that a new user's gift list is empty. The wins helper records
 * wins through the backend call rather than the store, and users 2 and 1 both win prize 1 before
 * user 1 logs in.
 */
package com.nornetra.ejy.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.base.Mine;
import com.nornetra.ejy.home.location.GroupTestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: an activity's prizes and winners, my won items, and redeeming one. */
public class PrizesTest extends GroupTestSupport {

	/** A user wins prize 1 of the Shenzhen Bay hunt, as the hunt reports it. */
	private static void wins(String userId) {
		answer("prizeRecord/addMyPrize", "during_id=1&prize_id=1&during_prize_id=1&userId=" + userId);
	}

	@Test
	public void winnersThenMyGiftsThenRedeemOne() {
		wins("2");
		wins("1");
		logIn();
		WinnersActivity winners = launch(WinnersActivity.class, new Intent(app(), WinnersActivity.class)
				.putExtra("during_id", "1").putExtra("during_type", "0"));
		View screen = winners.getWindow().getDecorView();
		waitFor("the prizes", () -> findText(winners.findViewById(R.id.realgridview), "行车记录仪") != null);
		assertNotNull(findText(winners.findViewById(R.id.realgridview), "加油卡50元"));
		// The winners list loads separately from the prize grid, so it has its own wait.
		waitFor("小雅 among the winners", () -> findText(winners.findViewById(R.id.listview), "小雅") != null);

		click(winners, R.id.btn_right);
		MyGiftActivity gifts = follow(MyGiftActivity.class);
		// A gift row shows the route it was won on.
		waitFor("my gift", () -> findText(gifts.findViewById(R.id.listview), "线路：深圳-桂林山水5日自驾") != null);
		clickText(gifts.findViewById(R.id.listview), "加油卡50元");
		ExchangeActivity item = follow(ExchangeActivity.class);
		assertEquals("立即兑换", text(item.getWindow().getDecorView(), R.id.btn));
		click(item, R.id.btn);
		// Confirming in the dialog is what sends the redemption.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		// showedToast matches any toast shown so far, not only the latest one.
		waitFor("the redemption", () -> ShadowToast.showedToast("兑换成功！"));
		assertTrue(item.isFinishing());
		returnResult(gifts, item);

		// After the result is returned, the list reloads before the gift is opened again.
		waitFor("the list again", GroupTestSupport::loaded);
		clickText(gifts.findViewById(R.id.listview), "加油卡50元");
		assertEquals("已兑换", text(follow(ExchangeActivity.class).getWindow().getDecorView(), R.id.btn));
	}

	@Test
	public void aNewUserHasNoGiftsYet() {
		logIn(newUser(), "123456");
		Mine.tap(Mine.open(startApp()), R.id.layout_goods_mine);
		MyGiftActivity gifts = follow(MyGiftActivity.class);
		// The empty-info view shows and the adapter holds no rows.
		waitFor("the empty list", () -> gifts.findViewById(R.id.empty_info).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) gifts.findViewById(R.id.listview)).getAdapter().getCount());
	}
}
