/*
 * Checks Helper's lookups from operator and circle names to the codes used for recharge and plan
 * requests. An operator with no code gives null.
 */
package com.dm.paybox.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HelperTest {

	@Test
	public void operatorAndCircleCodesForRechargeAndPlans() {
		Helper helper = new Helper();
		assertEquals("8", helper.operatorCode_recharge("IDEA"));
		assertEquals("idea", helper.operatorCode_plan("IDEA"));
		assertEquals("15", helper.circle_Recharge("Mumbai"));
		assertEquals("dl", helper.circle_Plan("Delhi"));
		assertEquals("ch", helper.circle_Plan("Chennai"));
		assertEquals("mu", helper.circle_Plan("Mumbai"));
		assertNull(helper.operatorCode_recharge("MTS"));
	}
}
