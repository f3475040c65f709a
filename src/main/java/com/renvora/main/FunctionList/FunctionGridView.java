/*
 * A GridView that reports the full height of all its rows instead of scrolling itself, so it can
 * sit inside another scrolling container.
 */
package com.renvora.main.FunctionList;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class FunctionGridView extends GridView {

	public FunctionGridView(Context context) {
		super(context);
	}
	
	public FunctionGridView(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	
	public FunctionGridView(Context context,AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
	    //高度用AT_MOST模式并给出很大的上限(Integer.MAX_VALUE >> 2)，使gridview在scrollview内能完全展开
	    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
	    super.onMeasure(widthMeasureSpec, expandSpec);  
	}  

}
