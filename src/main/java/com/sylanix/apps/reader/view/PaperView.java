package com.sylanix.apps.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.sylanix.apps.reader.data.PageVO;
import com.sylanix.apps.reader.engines.PageRenderingEngine;

/**
 * Custom view that draws one page; all drawing is handed to the rendering engine set through
 * setRenderingEngine.
 */
public class PaperView extends View{

	private PageRenderingEngine renderingEngine;
	private PageVO pageVO;
	private int totalPages;
	private int currentPage;

	/** Constructor will be used by the Context to inflate the xml */
	public PaperView(Context context){
		super(context);
	}

	/** Constructor will be used by the Context to inflate the xml */
	public PaperView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	/** Constructor will be used by the Context to inflate the xml */
	public PaperView(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}

	public PageRenderingEngine getRenderingEngine() {
		return renderingEngine;
	}

	public void setRenderingEngine(PageRenderingEngine renderingEngine) {
		this.renderingEngine = renderingEngine;
	}

	public PageVO getPageVO() {
		return pageVO;
	}

	public void setPageVO(PageVO pageVO) {
		this.pageVO = pageVO;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);

		// Nothing is drawn until a page is set, but once pageVO is non-null the rendering engine
		// must also be set, or this call throws a NullPointerException.
		if(pageVO != null){
			// Total and current page are passed as stored; this view never checks that currentPage
			// lies within totalPages.
			renderingEngine.renderPage(pageVO, canvas, getContext(), totalPages, currentPage);
		}
	}
}
