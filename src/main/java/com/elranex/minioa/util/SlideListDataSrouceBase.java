/*
 * Base class whose instances carry a public SlideView reference.
 */
package com.elranex.minioa.util;

import com.elranex.minioa.widget.slideview.SlideView;

public class SlideListDataSrouceBase {  
	public SlideView slideView;
}
