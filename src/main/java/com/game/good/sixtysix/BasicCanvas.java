/*
 * Scales a fixed base layout to the device screen and positions bitmaps on it. setSize drives the
 * setup: it records the screen size, lets setRate pick one of three base scales and a single
 * ratio, and then centres the scaled layout by setting a start offset along one axis. The draw and
 * setPosition helpers pass each DrawBitmap that start offset, shifted by addX/addY and
 * diffX/diffY, together with coordinates that are either base-layout values multiplied by the
 * ratio or already screen pixels. setSize must run before any drawing, because the ratios and
 * offsets stay zero until then.
 */
package com.game.good.sixtysix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceView;

/**
 * Subclasses supply checkStretchPosition, which decides whether the getDiffPos helpers shift
 * coordinates by part of the start offset.
 */
public abstract class BasicCanvas extends SurfaceView{
	//本アプリで基準とする画面サイズ
    static final int DEFAULT_BASE_WIDTH_P = 1200;
    static final int DEFAULT_BASE_HEIGHT_P = 1624;
    static final int DEFAULT_BASE_WIDTH_L = 1920;
    static final int DEFAULT_BASE_HEIGHT_L = 900;
	//拡大率
	static final int SIZE_25 = 0;	//25%
	/**
	 * Indices of the candidate scales; getRate maps them to 0.25, 0.5 and 1.0.
	 */
	static final int SIZE_50 = 1;	//50%
	static final int SIZE_100 = 2;	//100%
	//デバイスの縦横
	static final int ORIENTATION_PORTRAIT = 1;
	static final int ORIENTATION_LANDSCAPE = 2;
	
	//Context
	Context	context;
	//自端末サイズ
	int width;
	/**
	 * width and height hold the full screen size passed to setSize; checkRate divides these, not
	 * the base size, by the scaled base.
	 */
	int height;
	//自端末の本アプリX軸拡大率
	float ratioX;
	//自端末の本アプリY軸拡大率
	float ratioY;
	//拡大率
	int size;
	//デバイスの縦横
	int orientation;
	//開始X座標
	int startPosX;
	//開始Y座標
	int startPosY;
	//インターバルX
	int addX;
	//インターバルY
	int addY;
	//変位X
	int diffX;
	//変位Y
	int diffY;
	//本アプリの基準となる横長
	int baseWidth;
	//本アプリの基準となる縦長
	int baseHeight;
	
	//コンストラクタ
	public BasicCanvas(Context context){
        super(context);
        // The context is kept because getDefaultBaseHeight reads button heights from its
        // resources.
        this.context = context;
        //背景設定
	    this.setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * Returns the factor of the chosen scale, not the screen ratio held in ratioX/ratioY.
	 */
	public float getRate(){
		return getRate(size);
	}

    /**
     * setRate must run first: it sets size, the ratios and baseWidth/baseHeight, which the
     * centring maths below reads. buttonPosition and buttonSize affect only the base height. addX
     * and addY keep their values; diffX and diffY are reset to zero.
     */
    public void setSize(int screenWidth, int screenHeight, int buttonPosition, int buttonSize){
        width = screenWidth;
        height = screenHeight;
		//拡大率の設定
        setRate(width, height, buttonPosition, buttonSize);
		//左上座標の設定
        float w_double = baseHeight;
        float w_long = width;
        float w = w_double * w_long / (float)baseWidth;
        float h = (float)height;
        float h_short = baseWidth;
        float h_long = baseHeight;
        float h2 = h_short * h / h_long;
        // Example: a 1080x1920 portrait screen with buttons disabled picks 100% and base
        // 1200x1624, so w = 1624*1080/1200 = 1461.6, which is below 1920. The layout fits the
        // width and startPosY = (1920 - 1461.6)/2 = 229 after truncation.
        if(w > h){
        	// At full width the layout would be taller than the screen, so it fits the height and
        	// the leftover width is split evenly on both sides.
        	startPosX = (int)((w_long - h2) / 2.0f);
        	startPosY = 0;
        }else if(w < h){
        	startPosX = 0;
        	startPosY = (int)((h - w) / 2.0f);
        }else{
        	startPosX = 0;
        	startPosY = 0;
        }
        diffX = 0;
        diffY = 0;
	}
	
	/**
	 * Picks the scale whose fit ratio is at most 1 and closest to 1, which is the largest ratio
	 * that does not enlarge the scaled base. Smaller scales give proportionally larger ratios, so
	 * small screens end up on 25% or 50%. Example: base 1200x1624 on a 240x320 screen gives ratios
	 * of about 0.79, 0.39 and 0.20, so SIZE_25 is chosen with ratio 0.79.
	 */
	void setRate(int w, int h, int buttonPosition, int buttonSize){
        //端末方向の設定
        if(w < h){
            orientation = ORIENTATION_PORTRAIT;
        }else{
            orientation = ORIENTATION_LANDSCAPE;
        }
        int w2 = getDefaultBaseWidth(orientation, buttonPosition, buttonSize);
        int h2 = getDefaultBaseHeight(orientation, buttonPosition, buttonSize);
		float gap_min = -1.0f;
		float gap = 0.0f;
		float rate_test = -1.0f;
		float [] rate = new float[3];
		rate[0] = checkRate(w2, h2, SIZE_25);
		rate[1] = checkRate(w2, h2, SIZE_50);
		rate[2] = checkRate(w2, h2, SIZE_100);

		// The strict comparison means a tie keeps the earlier, smaller scale.
		for(int i = 0; i < 3; i++){
			gap = 1.0f - rate[i];
			if(gap >= 0.0f){
				if(gap_min < 0.0f || gap_min > gap){
					gap_min = gap;
					switch(i){
					case 0:
						size = SIZE_25;
						rate_test = rate[0];
						break;
					case 1:
						size = SIZE_50;
						rate_test = rate[1];
						break;
					case 2:
						size = SIZE_100;
						rate_test = rate[2];
						break;
					}
				}
			}
		}
		// No ratio was at most 1, so the screen exceeds the full base layout on both axes; 100% is
		// used and the layout is enlarged by rate[2].
		if(gap_min < 0.0f){
			size = SIZE_100;
			rate_test = rate[2];
		}
		//拡大率と高さ、幅の設定
		setBaseLength(size, orientation, buttonPosition, buttonSize);
		//倍率の設定
		ratioX = rate_test;
		ratioY = rate_test;
	}

    /**
     * Rounds to the nearest pixel in the same way checkRate does, so ratioX/ratioY stay consistent
     * with the stored base sizes.
     */
    void setBaseLength(int size, int orientation, int buttonPosition, int buttonSize){
        int w2 = getDefaultBaseWidth(orientation, buttonPosition, buttonSize);
        int h2 = getDefaultBaseHeight(orientation, buttonPosition, buttonSize);
		if(size == SIZE_100){
			baseWidth = w2;
			baseHeight = h2;
		}else{
			float rate = getRate(size);
			baseWidth = (int)((float)w2 * rate + 0.5f);
			baseHeight = (int)((float)h2 * rate + 0.5f);
		}
	}
	
	/**
	 * Returns the smaller of the two axis ratios, so the scaled layout fits the screen on both
	 * axes. It reads the width and height fields, which is why setSize stores them before it calls
	 * setRate.
	 */
	float checkRate(int w, int h, int size){
		float rateX;
		float rateY;
		if(size != SIZE_100){
			int w2 = (int)((float)w * getRate(size) + 0.5f);
			int h2 = (int)((float)h * getRate(size) + 0.5f);
			rateX = (float)width / (float)w2;
			rateY = (float)height / (float)h2;
		}else{
			rateX = (float)width / (float)w;
			rateY = (float)height / (float)h;
		}
		if(rateX > rateY){
			return rateY;
		}
		return rateX;
	}
	
	/**
	 * Any value other than SIZE_25 or SIZE_50 maps to 1.0.
	 */
	public float getRate(int size){
		if(size == SIZE_25){
			return  0.25f;
		}else if(size == SIZE_50){
			return  0.5f;
		}else{
			return  1.0f;
		}
	}
	
	/**
	 * Only orientation matters here and the button arguments are ignored; an orientation other
	 * than the two constants returns 0.
	 */
	int getDefaultBaseWidth(int orientation, int buttonPosition, int buttonSize){
		int base = 0;
    	if (orientation == ORIENTATION_PORTRAIT) {
    		base = DEFAULT_BASE_WIDTH_P;	
    	}else if(orientation == ORIENTATION_LANDSCAPE) {
    		base = DEFAULT_BASE_WIDTH_L;	
    	}
		return base;
	}
	/**
	 * A button height from the integer resources is added only when buttons are not disabled and
	 * the size is small or large; any other size returns the plain base height.
	 */
	int getDefaultBaseHeight(int orientation, int buttonPosition, int buttonSize){
		int base = 0;
    	if (orientation == ORIENTATION_PORTRAIT) {
    		base = DEFAULT_BASE_HEIGHT_P;	
    	}else if(orientation == ORIENTATION_LANDSCAPE) {
    		base = DEFAULT_BASE_HEIGHT_L;	
    	}
    	//BUTTON_POSITION_DISABLE ではボタン領域を加えない
    	if(buttonPosition == GameSettings.BUTTON_POSITION_DISABLE){
    		return base;
    	}else if(buttonSize == GameSettings.BUTTON_SIZE_SMALL){
    		base += context.getResources().getInteger(R.integer.button_height_small);
    	}else if(buttonSize == GameSettings.BUTTON_SIZE_LARGE){
    		base += context.getResources().getInteger(R.integer.button_height_large);
    	}else{
    		return base;
    	}
		return base;
	}

	public float getRatioX(){
		return ratioX;
	}
	public float getRatioY(){
		return ratioY;
	}
	public int getSize(){
		return size;
	}
	public int getOrientation(){
		return orientation;
	}
	/**
	 * The start offsets include the addX/addY shift; getStartPosXPlusDiffX and
	 * getStartPosYPlusDiffY also add diffX/diffY.
	 */
	public int getStartPosX(){
		return startPosX + addX;
	}
	public int getStartPosY(){
		return startPosY + addY;
	}
    public int getCanvasHeight(){
        return height;
    }
    public int getCanvasWidth(){
        return width;
    }
	public int getBaseHeight(){
		return baseHeight;
	}
	public int getBaseWidth(){
		return baseWidth;
	}
	public void setAddX(int x){
		addX = x;
	}
	public int getAddX(){
		return addX;
	}
	public void setAddY(int y){
		addY = y;
	}
	public int getAddY(){
		return addY;
	}
	public void setDiffX(int x){
		diffX = x;
	}
	public int getDiffX(){
		return diffX;
	}
	public void setDiffY(int y){
		diffY = y;
	}
	public int getDiffY(){
		return diffY;
	}
	public int getStartPosXPlusDiffX(){
		return getStartPosX() + diffX;
	}
	public int getStartPosYPlusDiffY(){
		return getStartPosY() + diffY;
	}
	public abstract boolean checkStretchPosition();
	/**
	 * When checkStretchPosition holds, returns the start offset times rate, converted back to base
	 * units by dividing by ratioX. Example: startPosX 229, rate 0.5 and ratioX 0.9 give 114.5/0.9,
	 * which truncates to 127. Otherwise the result is 0 for any rate.
	 */
	public int getDiffPosX(float rate){
		if(!checkStretchPosition()){
			return 0;
		}
		float d = getStartPosX();
		d *= rate;
		d /= ratioX;
		return (int)d;
	}
	/**
	 * Same as getDiffPosX but stays in screen pixels; for example 229 * 0.5 truncates to 114.
	 */
	public int getDiffPosXWithoutRatio(float rate){
		if(!checkStretchPosition()){
			return 0;
		}
		float d = getStartPosX();
		d *= rate;
		return (int)d;
	}
	public int getDiffPosY(float rate){
		if(!checkStretchPosition()){
			return 0;
		}
		float d = getStartPosY();
		d *= rate;
		d /= ratioY;
		return (int)d;
	}
	public int getDiffPosYWithoutRatio(float rate){
		if(!checkStretchPosition()){
			return 0;
		}
		float d = getStartPosY();
		d *= rate;
		return (int)d;
	}
	//定数（Bitmap）の位置設定/描画
	public void setPosition(DrawBitmap drawBitmap, int x, int y){
		int w = (int)((float)x * ratioX);
		int h = (int)((float)y * ratioY);
		drawBitmap.setPosition(getStartPosXPlusDiffX(), getStartPosYPlusDiffY(), w, h);
	}
	public void drawBitmap(Canvas canvas, DrawBitmap drawBitmap, int x, int y){
		setPosition(drawBitmap, x, y);
		drawBitmap.drawBitmap(canvas);
	}
	//変数（Bitmap）の位置設定/描画
	public void setPosition(DrawBitmap drawBitmap, int x, int y, float rate_x, float rate_y){
		int w = (int)(x * ratioX) + getDiffPosXWithoutRatio(rate_x);
		int h = (int)(y * ratioY) + getDiffPosYWithoutRatio(rate_y);
		drawBitmap.setPosition(getStartPosXPlusDiffX(), getStartPosYPlusDiffY(), w, h);
	}
	/**
	 * Gives the same position as the five-argument setPosition; it can use setPositionWithoutRatio
	 * because w and h are already scaled.
	 */
	public void drawBitmap(Canvas canvas, DrawBitmap drawBitmap, int x, int y, float rate_x, float rate_y){
		int w = (int)(x * ratioX) + getDiffPosXWithoutRatio(rate_x);
		int h = (int)(y * ratioY) + getDiffPosYWithoutRatio(rate_y);
		setPositionWithoutRatio(drawBitmap, w, h);
		drawBitmap.drawBitmap(canvas);
	}
	//定数（Bitmap）の位置設定/描画
	public void setPositionWithoutRatio(DrawBitmap drawBitmap, int x, int y){
		drawBitmap.setPosition(getStartPosXPlusDiffX(), getStartPosYPlusDiffY(), x, y);
	}
	public void drawBitmapWithoutRatio(Canvas canvas, DrawBitmap drawBitmap, int x, int y){
		setPositionWithoutRatio(drawBitmap, x, y);
		drawBitmap.drawBitmap(canvas);
	}
	//変数（Bitmap）の位置設定/描画
	public void setPositionWithoutRatio(DrawBitmap drawBitmap, int x, int y, float rate_x, float rate_y){
		int w = x + getDiffPosXWithoutRatio(rate_x);
		int h = y + getDiffPosYWithoutRatio(rate_y);
		drawBitmap.setPosition(getStartPosXPlusDiffX(), getStartPosYPlusDiffY(), w, h);
	}
	public void drawBitmapWithoutRatio(Canvas canvas, DrawBitmap drawBitmap, int x, int y, float rate_x, float rate_y){
		int w = x + getDiffPosXWithoutRatio(rate_x);
		int h = y + getDiffPosYWithoutRatio(rate_y);
		setPositionWithoutRatio(drawBitmap, w, h);
		drawBitmap.drawBitmap(canvas);
	}
		
	//定数（Bitmap）の位置設定/描画（スタートポジションなし）
	public void setPositionWithoutStart(DrawBitmap drawBitmap, int x, int y){
		// The 0,0 origin skips the start offset and the add/diff shifts, so x and y are absolute
		// screen pixels.
		drawBitmap.setPosition(0, 0, x, y);
	}
	public void drawBitmapWithoutStart(Canvas canvas, DrawBitmap drawBitmap, int x, int y){
		setPositionWithoutStart(drawBitmap, x, y);
		drawBitmap.drawBitmap(canvas);
	}
	//変数（Bitmap）の位置設定/描画（拡大・縮小）
	public void drawBitmapResize(Canvas canvas, DrawBitmap drawBitmap, int x, int y, 
			float magnifyX, float magnifyY){
		// The position comes from base coordinates as in setPosition; DrawBitmap applies the
		// magnification with no flip and a zero angle.
		setPosition(drawBitmap, x, y);
		drawBitmap.drawBitmapResize(canvas, magnifyX, magnifyY, false, 0.0f);
	}
	public void drawBitmapResizeWithoutRatio(Canvas canvas, DrawBitmap drawBitmap, int x, int y, 
			float magnifyX, float magnifyY){
		setPositionWithoutRatio(drawBitmap, x, y);
		drawBitmap.drawBitmapResize(canvas, magnifyX, magnifyY, false, 0.0f);
	}
	//変数（Bitmap）の位置設定/描画（拡大・縮小・左右逆転・回転）
	public void drawBitmapResize(Canvas canvas, DrawBitmap drawBitmap, int x, int y, 
			float magnifyX, float magnifyY, boolean flipX, float angle){
		setPosition(drawBitmap, x, y);
		drawBitmap.drawBitmapResize(canvas, magnifyX, magnifyY, flipX, angle);
	}
	public void drawBitmapResizeWithoutRatio(Canvas canvas, DrawBitmap drawBitmap, int x, int y, 
			float magnifyX, float magnifyY, boolean flipX, float angle){
		setPositionWithoutRatio(drawBitmap, x, y);
		drawBitmap.drawBitmapResize(canvas, magnifyX, magnifyY, flipX, angle);
	}
	//変数（Bitmap）の位置設定/描画（回転）
	public void drawBitmapRotate(Canvas canvas, DrawBitmap drawBitmap, int x, int y, float angle){
		setPosition(drawBitmap, x, y);
		drawBitmap.drawBitmapRotate(canvas, angle);
	}
	public void drawBitmapRotateWithoutRatio(Canvas canvas, DrawBitmap drawBitmap, int x, int y, float angle){
		setPositionWithoutRatio(drawBitmap, x, y);
		drawBitmap.drawBitmapRotate(canvas, angle);
	}
	public int getCenterPos(int num, int width){
		// Returns the left offset, in screen pixels and relative to the start position, that
		// centres num items of the given pixel width across the scaled base width. Example:
		// baseWidth 1200, ratioX 0.9, num 5 and width 150 give (1080 - 750)/2 = 165.
		return (int)( ( (int)((float)baseWidth* ratioX) - (num * width))/ 2.0f);
	}
	public int getMiddlePos(int pos_upper, int pos_under, int num, int height){
		// Centres vertically in the same way, inside the band pos_upper..pos_under given in base
		// units and scaled by ratioY; the result is an offset within that band.
		return (int)( ( (int)((float)(pos_under - pos_upper)* ratioY) - (num * height))/ 2.0f);
	}	
	public static boolean isFitSize(double ratioX, double ratioY){
        // True only when both ratios are exactly 1.0, meaning no scaling at all.
        if(ratioX == 1.0 && ratioY == 1.0){
        	return true;
        }else{
        	return false;
        }
	}
}
