/*
 * Serializable container holding a list of QuateVoInfo entries in one public field.
 */
package com.tencent.belnonor.apps.gamereservate.ui.object;

import java.io.Serializable;
import java.util.List;

public class QuateVoList implements Serializable {

	public List<QuateVoInfo> reserveItems;

}
