/*
 * Chooses the layout and the top drawable for a photo template from its name and orientation, and
 * otherwise keeps Template_t0's behaviour. Both overrides read the inherited fields mTemplateName
 * and mInfo, branching on mInfo.isVert(). Names that are not matched here fall back to the
 * superclass.
 */
package com.lge.media.lgpocketphoto.edit.template;

import android.content.Context;

import com.lge.media.lgpocketphoto.R;

public class Template_t1 extends Template_t0 {

	/**
	 * Adds no state of its own and passes every argument to Template_t0 unchanged.
	 */
	public Template_t1(final Context context, final String name, final TemplateViewActivity.Data info, OnTemplateListener listener) {
		super(context, name, info, listener);
	}

	@Override
	protected int getLayoutResId() {
		// Orientation is tested first, then the name. Only "t11" gets the t0 layouts; every other
		// name, including unknown ones, gets the t1 layouts. For example, "t11" shown vertically
		// gives template_t0_v, while "t5" shown horizontally gives template_t1_h.
		if (mInfo.isVert()) {
			if (mTemplateName.equals("t11")) {
				return R.layout.template_t0_v;
			} else {
				return R.layout.template_t1_v;
			}
		} else {
			if (mTemplateName.equals("t11")) {
				return R.layout.template_t0_h;
			} else {
				return R.layout.template_t1_h;
			}
		}
	}

	@Override
	int getTopImageId() {
		// Orientation is read once, so each name branch below only has to pick between its v and h
		// drawable.
		boolean bVert = mInfo.isVert();
		// Names are checked in order, t1 to t37 and then l1 to l7, with an exact, case-sensitive
		// equals, and the first match returns its vertical or horizontal drawable. For example,
		// "l3" with isVert() false gives l_3h. Any other name, such as "t38" or "T1", falls
		// through to Template_t0's choice. "t11" still gets its own t_11 drawable even though its
		// layout comes from t0. mTemplateName must be non-null, because equals is called on it.
		return (mTemplateName.equals("t1") ? bVert ? R.drawable.t_1v : R.drawable.t_1h : 
				(mTemplateName.equals("t2") ? bVert ? R.drawable.t_2v : R.drawable.t_2h : 
				(mTemplateName.equals("t3") ? bVert ? R.drawable.t_3v : R.drawable.t_3h : 
				(mTemplateName.equals("t4") ? bVert ? R.drawable.t_4v : R.drawable.t_4h : 
				(mTemplateName.equals("t5") ? bVert ? R.drawable.t_5v : R.drawable.t_5h : 
				(mTemplateName.equals("t6") ? bVert ? R.drawable.t_6v : R.drawable.t_6h : 
				(mTemplateName.equals("t7") ? bVert ? R.drawable.t_7v : R.drawable.t_7h : 
				(mTemplateName.equals("t8") ? bVert ? R.drawable.t_8v : R.drawable.t_8h : 
				(mTemplateName.equals("t9") ? bVert ? R.drawable.t_9v : R.drawable.t_9h : 
				(mTemplateName.equals("t10") ? bVert ? R.drawable.t_10v : R.drawable.t_10h : 
				(mTemplateName.equals("t11") ? bVert ? R.drawable.t_11v : R.drawable.t_11h : 
				(mTemplateName.equals("t12") ? bVert ? R.drawable.t_12v : R.drawable.t_12h : 
				(mTemplateName.equals("t13") ? bVert ? R.drawable.t_13v : R.drawable.t_13h : 
				(mTemplateName.equals("t14") ? bVert ? R.drawable.t_14v : R.drawable.t_14h : 
				(mTemplateName.equals("t15") ? bVert ? R.drawable.t_15v : R.drawable.t_15h : 
				(mTemplateName.equals("t16") ? bVert ? R.drawable.t_16v : R.drawable.t_16h : 
				(mTemplateName.equals("t17") ? bVert ? R.drawable.t_17v : R.drawable.t_17h : 
				(mTemplateName.equals("t18") ? bVert ? R.drawable.t_18v : R.drawable.t_18h : 
				(mTemplateName.equals("t19") ? bVert ? R.drawable.t_19v : R.drawable.t_19h : 
				(mTemplateName.equals("t20") ? bVert ? R.drawable.t_20v : R.drawable.t_20h : 
				(mTemplateName.equals("t21") ? bVert ? R.drawable.t_21v : R.drawable.t_21h : 
				(mTemplateName.equals("t22") ? bVert ? R.drawable.t_22v : R.drawable.t_22h : 
				(mTemplateName.equals("t23") ? bVert ? R.drawable.t_23v : R.drawable.t_23h : 
				(mTemplateName.equals("t24") ? bVert ? R.drawable.t_24v : R.drawable.t_24h : 
				(mTemplateName.equals("t25") ? bVert ? R.drawable.t_25v : R.drawable.t_25h : 
				(mTemplateName.equals("t26") ? bVert ? R.drawable.t_26v : R.drawable.t_26h : 
				(mTemplateName.equals("t27") ? bVert ? R.drawable.t_27v : R.drawable.t_27h : 
				(mTemplateName.equals("t28") ? bVert ? R.drawable.t_28v : R.drawable.t_28h : 
				(mTemplateName.equals("t29") ? bVert ? R.drawable.t_29v : R.drawable.t_29h : 
				(mTemplateName.equals("t30") ? bVert ? R.drawable.t_30v : R.drawable.t_30h : 
				(mTemplateName.equals("t31") ? bVert ? R.drawable.t_31v : R.drawable.t_31h : 
				(mTemplateName.equals("t32") ? bVert ? R.drawable.t_32v : R.drawable.t_32h : 
				(mTemplateName.equals("t33") ? bVert ? R.drawable.t_33v : R.drawable.t_33h : 
				(mTemplateName.equals("t34") ? bVert ? R.drawable.t_34v : R.drawable.t_34h : 
				(mTemplateName.equals("t35") ? bVert ? R.drawable.t_35v : R.drawable.t_35h : 
				(mTemplateName.equals("t36") ? bVert ? R.drawable.t_36v : R.drawable.t_36h : 
				(mTemplateName.equals("t37") ? bVert ? R.drawable.t_37v : R.drawable.t_37h : 
				(mTemplateName.equals("l1") ? bVert ? R.drawable.l_1v : R.drawable.l_1h : 
				(mTemplateName.equals("l2") ? bVert ? R.drawable.l_2v : R.drawable.l_2h : 
				(mTemplateName.equals("l3") ? bVert ? R.drawable.l_3v : R.drawable.l_3h : 
				(mTemplateName.equals("l4") ? bVert ? R.drawable.l_4v : R.drawable.l_4h : 
				(mTemplateName.equals("l5") ? bVert ? R.drawable.l_5v : R.drawable.l_5h : 
				(mTemplateName.equals("l6") ? bVert ? R.drawable.l_6v : R.drawable.l_6h : 
				(mTemplateName.equals("l7") ? bVert ? R.drawable.l_7v : R.drawable.l_7h :
				super.getTopImageId()))))))))))))))))))))))))))))))))))))))))))));
	}
}
