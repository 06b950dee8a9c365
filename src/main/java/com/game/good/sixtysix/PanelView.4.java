package com.game.good.sixtysix;

import android.content.res.Configuration;
import android.graphics.Canvas;

import com.game.good.common.Common;

public class PanelView extends GeneralPanelView {

	//・場のカード描画領域(S）
	DrawBitmap bmpAreaCardS;
	//・手札描画領域(S）
	DrawBitmap[] bmpAreaHandS;
	//・得点ボタン描画領域
	DrawBitmap bmpAreaScore;

	//・矢印ボタン
	DrawBitmap bmpBtnArrow;
	DrawBitmap bmpBtnArrowN;
	DrawBitmap bmpBtnArrowS;

	//・スートボタン
	DrawBitmap bmpBtnSquare;
	DrawBitmap bmpBtnSquareClub;
	DrawBitmap bmpBtnSquareDiamond;
	DrawBitmap bmpBtnSquareHeart;
	DrawBitmap bmpBtnSquareSpade;

	//・カード枠
	DrawBitmap bmpCard2;
	//・選択カード枠
	DrawBitmap bmpCard3;

	//・ドローメッセージ
	DrawBitmap[] bmpDrawMsgN;
	DrawBitmap[] bmpDrawMsgS;

	//・得点
	DrawBitmap bmpScore;
	DrawBitmap bmpScoreBoard;
	DrawBitmap bmpScoreDirectionN;
	DrawBitmap bmpScoreDirectionS;

	//・ドローメッセージの幅
	int drawMsgWidthN;
	int drawMsgWidthS;

	//・獲得カード移動時の矢印
	boolean motionTrickArrowFlg;
	int motionTrickWinner;

	//・矢印ボタン表示位置(N）
	int posBtnArrowNX;
	int posBtnArrowNY;
	//・矢印ボタン表示位置(S）
	int posBtnArrowSX;
	int posBtnArrowSY;

	//・カード描画位置(S）
	int posCardSX;
	int posCardSY;

	//・カード描画位置(N）
	int posCardNX;
	int posCardNY;

	//・カード取得位置(S）
	int posWasteSX;
	int posWasteSY;

	//・カード取得位置(N）
	int posWasteNX;
	int posWasteNY;
	
	//・残りカード枚数表示位置(X）
	int posCountCard1X;
	int posCountCard2X;
	//・残りカード枚数表示位置(Y）
	int posCountCardY;

	//・カット表示位置(S）
	int posCutSX;
	int posCutSY;

	//・カット表示位置(N）
	int posCutNX;
	int posCutNY;

	//・マリッジ表示位置(S）
	int posMarriageSX;
	int posMarriageSY;

	//・マリッジ表示位置(N）
	int posMarriageNX;
	int posMarriageNY;

	//・得点領域表示位置
	int posScoreBoardX;
	int posScoreBoardY;
	int posScoreDirectionX;
	int posScoreNumX;
	int posScoreNumYN;
	int posScoreNumYS;

	//・得点ボタン表示位置
	int posScoreX;
	int posScoreY;

	//・切り札表示位置
	int posTrumpSuitX;
	int posTrumpSuitY;

	//・選択カード
	Card dragCard;
	int dragMoveDiffX;
	int dragMoveDiffY;
	// 選択カード（タップしたかどうかのチェック用）
	Card selectedCard;

	//・手札(S)の表示位置(Y）
	int posHandSY;

	//・手札(N)の表示位置(Y）
	int posHandNY;

	//・数字
	DrawBitmap[] bmpScoreNum = new DrawBitmap[10];

	/**
	 * 描画領域(S)の取得（捨て札）
	 *
	 * @return 描画領域
	 */
	DrawBitmap getBitmapAreaWasteS() {

		DrawBitmap ret = null;
		float rateX = 1.0f;
		float rateY = 1.0f;

		if (main.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			rateX = 1.0f;
			rateY = 0.0f;
		} else {
			rateX = -1.0f;
			rateY = 1.0f;
		}

		ret = getBitmapAreaCard(posWasteSX, posWasteSY, rateX, rateY);
		return ret;
	}

	/**
	 * 描画領域(N)の取得（捨て札）
	 *
	 * @return 描画領域
	 */
	DrawBitmap getBitmapAreaWasteN() {

		DrawBitmap ret = null;
		float rateX = 1.0f;
		float rateY = 1.0f;

		// Portrait uses the same rates for both waste piles. In landscape S and N differ only in
		// the sign of rateY.
		if (main.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			rateX = 1.0f;
			rateY = 0.0f;
		} else {
			rateX = -1.0f;
			rateY = -1.0f;
		}

		ret = getBitmapAreaCard(posWasteNX, posWasteNY, rateX, rateY);
		return ret;
	}

	/**
	 * 捨て札の描画
	 *
	 * @param canvas
	 *              描画領域
	 * @param cardS
	 *              [In]カード
	 * @param cardN
	 *              [In]カード
	 */
	void drawTrickCard(Canvas canvas, Card cardS, Card cardN) {
		DrawBitmap drawBitmap = null;
		// 場のカード(1)
		drawBitmap = getBitmapAreaTrickCardS();
		drawCardByDrawBitmap(canvas, cardS, drawBitmap);
		// Only the S trick area is kept, in bmpAreaCardS. The N card is drawn, but its area is not
		// stored.
		bmpAreaCardS = drawBitmap;
		// 場のカード(2)
		drawBitmap = getBitmapAreaTrickCardN();
		drawCardByDrawBitmap(canvas, cardN, drawBitmap);
	}

	/**
	 * 描画領域(S)の取得（捨て札）
	 *
	 * @return 描画領域
	 */
	DrawBitmap getBitmapAreaTrickCardS() {
		DrawBitmap ret = null;
		ret = getBitmapAreaCard(posCardSX, posCardSY, 0.0f, 0.0f);
		return ret;
	}

	/**
	 * 描画領域(N)の取得（捨て札）
	 *
	 * @return 描画領域
	 */
	DrawBitmap getBitmapAreaTrickCardN() {
		DrawBitmap ret = null;
		ret = getBitmapAreaCard(posCardNX, posCardNY, 0.0f, 0.0f);
		return ret;
	}

	/**
	 * 手札の描画(S）
	 *
	 * @param canvas
	 *              [In]描画領域
	 * @param hand
	 *              [In]手札
	 */
	void drawHandS(Canvas canvas, Card[] hand) {
		drawHand(canvas, hand, 1);
	}

	/**
	 * 手札の描画(N）
	 *
	 * @param canvas
	 *              [In]描画領域
	 * @param hand
	 *              [In]手札
	 */
	void drawHandN(Canvas canvas, Card[] hand) {
		drawHand(canvas, hand, 2);
	}

	/**
	 * 手札の描画
	 *
	 * @param canvas
	 *              [In]描画領域
	 * @param hand
	 *              [In]手札
	 * @param turn
	 *              位置
	 */
	void drawHand(Canvas canvas, Card[] hand, int turn) {
		// Areas are laid out for the count of non-null cards only, so the cards close up with no
		// gaps. idx follows that packed order while i follows the hand slot.
		DrawBitmap[] drawBitmap = getBitmapAreaHand(turn, main.engine.getCardCount(hand));
		int idx = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null) {
				continue;
			}
			if (turn == 1) {
				// カードを保存（タップ対策）
				bmpAreaHandS[i] = drawBitmap[idx];
			}

			DrawBitmap drawBitmapTmp = drawBitmap[idx];
			// The card being dragged is skipped here but still takes its place, because idx still
			// advances. The other cards do not shift while a card is dragged, and drawDragCard
			// draws that card at the pointer.
			if ((dragCard == null) || (hand[i].equalKey(dragCard) == false)) {
				boolean cardFrameFlag = false;
				if (selectedCard != null) {
					if (selectedCard.equalKey(hand[i])) {
						cardFrameFlag = true;
					}
				}
				drawCardByDrawBitmap(canvas, hand[i], drawBitmapTmp, cardFrameFlag);
			}
			idx++;
		}
	}

	/**
	 * 描画領域(S)の取得（手札）
	 *
	 * @param maxCard
	 *              [In]最大カード枚数
	 * @return 描画領域
	 */
	DrawBitmap[] getBitmapAreaHandS(int maxCard) {
		return getBitmapAreaHand(1, maxCard);
	}

	/**
	 * 描画領域(N)の取得（手札）
	 *
	 * @param maxCard
	 *              [In]最大カード枚数
	 * @return 描画領域
	 */
	DrawBitmap[] getBitmapAreaHandN(int maxCard) {
		return getBitmapAreaHand(2, maxCard);
	}

	/**
	 * 描画領域の取得（手札）
	 *
	 * @param turn
	 *            位置
	 * @param maxCard
	 *            最大カード枚数
	 * @return 描画領域
	 */
	DrawBitmap[] getBitmapAreaHand(int turn, int maxCard) {
		float rate = getHandRateY(turn);
		// スタート位置の算出
		int diffX = getHandStartPosX(turn, maxCard);
		int posY = getHandStartPosY(turn);

		DrawBitmap[] ret = null;
		ret = new DrawBitmap[maxCard];
		// 位置情報の変換（カード枚数分）
		for (int i = 0; i < maxCard; i++) {
			ret[i] = getBitmapAreaCardWithoutRatio(diffX + (getHandMargin() * i), posY, 0.0f, rate);
		}
		return ret;
	}

	/**
	 * 描画領域の取得（手札）
	 *
	 * @param idx
	 *              [In]手札インデックス(S）
	 */
	DrawBitmap getBitmapAreaHandByIndexS(int idx) {
		DrawBitmap ret = null;
		ret = getBitmapAreaHandByIndex(1, main.engine.getHandCountS(), idx);
		return ret;
	}

	/**
	 * 描画領域の取得（手札）
	 *
	 * @param idx
	 *              [In]手札インデックス(N）
	 */
	DrawBitmap getBitmapAreaHandByIndexN(int idx) {
		DrawBitmap ret = null;
		ret = getBitmapAreaHandByIndex(2, main.engine.getHandCountN(), idx);
		return ret;
	}

	/**
	 * 描画領域の取得（手札）
	 *
	 * @param turn
	 *            位置
	 * @param idx
	 *            手札インデックス
	 * @return 描画領域
	 */
	DrawBitmap getBitmapAreaHandByIndex(int turn, int maxCard, int idx) {
		float rate = getHandRateY(turn);
		// スタート位置の算出
		int diffX = getHandStartPosX(turn, maxCard);
		int posY = getHandStartPosY(turn);

		DrawBitmap ret = null;
		// This must give the same position as getBitmapAreaHand does for the same maxCard, or
		// single-card lookups will not line up with the drawn row.
		ret = getBitmapAreaCardWithoutRatio(diffX + (getHandMargin() * idx), posY, 0.0f, rate);
		return ret;
	}

	/**
	 * 手札のX座標(S）を取得
	 *
	 * @param turn
	 *              位置
	 * @return X座標
	 */
	int getHandStartPosX(int turn, int maxCard) {
		// スタート位置の算出
		int margin = getHandMargin();
		// Centres the row. With the margin equal to cardWidth this is (canvasWidth - cardWidth *
		// maxCard) / 2. For example, 720 wide with cards 100 wide and 5 cards gives 110.
		int diffX = (getHandWidthEnd() - (cardWidth + (margin * (maxCard - 1)))) / 2;
		// X is built from canvasWidth and is then used with the WithoutRatio calls. Only Y is
		// passed through getMulRatioY.
		diffX = diffX - main.getStartPosX();

		return diffX;
	}

	/**
	 * 手札のY座標(S)の取得
	 *
	 * @param turn
	 *              位置
	 * @return Y座標
	 */
	int getHandStartPosY(int turn) {
		int ret = 0;
		// Turn values other than 1 and 2 give a scaled Y of 0.
		if (turn == 1) {
			ret = posHandSY;
		} else if (turn == 2) {
			ret = posHandNY;
		}
		ret = getMulRatioY(ret);
		return ret;
	}

	/**
	 * 手札の横幅（最終）
	 *
	 * @return 横幅（最終）
	 */
	int getHandWidthEnd() {
		return canvasWidth;
	}

	/**
	 * 手札の幅
	 *
	 * @return 幅
	 */
	int getHandMargin() {
		// The spacing equals the card width, so hand cards touch and never overlap. Changing it
		// changes both the spacing and the centring above.
		return cardWidth;
	}

	/**
	 * マリッジ描画情報をセット
	 *
	 * @param canvas
	 *              描画領域
	 * @param cardS
	 *              カード
	 * @param cardN
	 *              カード
	 */
	void drawMarriageCard(Canvas canvas, Card cardS, Card cardN) {
		// A null card draws nothing for that side, so either marriage card can be shown alone.
		if (cardS != null) {
			drawCardByDrawBitmap(canvas, cardS, getBitmapAreaMarriage(1));
		}
		if (cardN != null) {
			drawCardByDrawBitmap(canvas, cardN, getBitmapAreaMarriage(2));
		}
	}

	/**
	 * 描画領域取得（マリッジ描画）
	 *
	 * @param turn
	 *            位置
	 * @return 描画領域
	 */
	DrawBitmap getBitmapAreaMarriage(int turn) {
		int posX = 0;
		int posY = 0;
		if (turn == 1) {
			posX = posMarriageSX;
			posY = posMarriageSY;
		} else if (turn == 2) {
			posX = posMarriageNX;
			posY = posMarriageNY;
		}

		return getBitmapAreaCard(posX, posY);
	}

	/**
	 * カット描画情報をセット
	 *
	 * @param canvas
	 *              描画領域
	 * @param cardS
	 *              カード
	 * @param cardN
	 *              カード
	 */
	void drawCutCard(Canvas canvas, Card cardS, Card cardN) {
		if (cardS != null) {
			drawCardByDrawBitmap(canvas, cardS, getBitmapAreaCutS());
		}
		if (cardN != null) {
			drawCardByDrawBitmap(canvas, cardN, getBitmapAreaCutN());
		}
	}

	/**
	 * 描画領域取得（カット描画）
	 *
	 * @return 描画領域
	 */
	DrawBitmap getBitmapAreaCutS() {
		return getBitmapAreaCard(posCutSX, posCutSY);
	}

	/**
	 * 描画領域取得（カット描画）
	 *
	 * @return 描画領域
	 */
	DrawBitmap getBitmapAreaCutN() {
		return getBitmapAreaCard(posCutNX, posCutNY);
	}

	/**
	 * カード枠の描画
	 *
	 * @param canvas
	 *              描画領域
	 */
	void drawCardFrame(Canvas canvas) {
		// The frame is drawn only on the user's turn (turn 1) and only in states 4, 5, 16 and 17.
		if (main.engine.getTurn() != 1) {
			// ユーザーの番でない場合には描画なし
			return;
		}

		if ((main.engine.getState() == 4)
		|| (main.engine.getState() == 5)
		|| (main.engine.getState() == 16)
		|| (main.engine.getState() == 17)) {
			main.drawBitmap(canvas, bmpCard2, posCardSX, posCardSY);
		}
	}
	
	/**
	 * 獲得カード移動時）の矢印描画
	 * 
	 * @param canvas
	 *          描画領域
	 */
	void drawArrow(Canvas canvas) {
		if (motionTrickArrowFlg == false) {
			return;
		}

		int x = 0;
		int y = 0;
		// The base arrow is drawn first and the direction overlay on top of it. Any other winner
		// value draws nothing.
		if (motionTrickWinner == 1) {
			x = posBtnArrowSX;
			y = posBtnArrowSY;
			main.drawBitmap(canvas, bmpBtnArrow, x, y);
			main.drawBitmap(canvas, bmpBtnArrowS, x, y);
		} else if (motionTrickWinner == 2) {
			x = posBtnArrowNX;
			y = posBtnArrowNY;
			main.drawBitmap(canvas, bmpBtnArrow, x, y);
			main.drawBitmap(canvas, bmpBtnArrowN, x, y);
		}
	}
	
	/**
	 * 得点情報の描画
	 *
	 * @param canvas
	 *              描画領域
	 */
	void drawInformation(Canvas canvas) {
		if (!main.settings.getShowScore()) {
			return;
		}

		// Nothing is drawn in states 0 and 1. The scores share the board's rates and are offset
		// from the board's Y position per player.
		if ((this.main.engine.getState() == 0)
		|| (this.main.engine.getState() == 1)) {
			return;
		}

		float rateX = -1.0f;
		float rateY = -1.0f;

		// 得点領域
		main.drawBitmap(canvas, bmpScoreBoard, posScoreBoardX, posScoreBoardY, rateX, rateY);

		// 得点の描画(S)
		this.drawInformationScore(canvas, 1,
		this.main.engine.getScoreS(), posScoreBoardX, posScoreBoardY + posScoreNumYS, rateX, rateY);
		// 得点の描画(N)
		this.drawInformationScore(canvas, 2,
		this.main.engine.getScoreN(), posScoreBoardX, posScoreBoardY + posScoreNumYN, rateX, rateY);

		// 切り札
		drawTrumpSuit(canvas, posTrumpSuitX, posTrumpSuitY, rateX, rateY);
	}

	/**
	 * 統計情報の得点描画
	 *
	 * @param canvas
	 *              描画領域
	 * @param turn
	 *              ターン
	 * @param val
	 *              件数
	 * @param diffPosX
	 *              X位置
	 * @param diffPosY
	 *              Y位置
	 * @param rateX
	 *              回転X
	 * @param rateY
	 *              回転Y
	 */
	void drawInformationScore(Canvas canvas, int turn, int val, int diffPosX, int diffPosY, float rateX, float rateY) {
		int[] numberList = null;

		// Caps the score at five digits.
		if (val >= 100000) {
			val = 99999;
		}
		// 得点(配列)
		numberList = Common.getNumberArray(val);

		// プレイヤーアイコン
		if (turn == 1) {
			main.drawBitmap(canvas, bmpScoreDirectionS, diffPosX + posScoreDirectionX, diffPosY, rateX, rateY);
		} else if (turn == 2) {
			main.drawBitmap(canvas, bmpScoreDirectionN, diffPosX + posScoreDirectionX, diffPosY, rateX, rateY);
		}

		// スタート位置の算出
		int scoreX = diffPosX + posScoreNumX;
		// The position is scaled once here, and each digit is then drawn with the WithoutRatio
		// call so the scaling is not applied twice.
		int diffX = getMulRatioX(scoreX);
		int posY = getMulRatioY(diffPosY);
		DrawBitmap drawBitmapNum = null;

		// ・得点(最小の位から書き込み）
		for (int i = numberList.length - 1; i >= 0; i--) {
			// 数字(Bitmap）を選択
			drawBitmapNum = bmpScoreNum[numberList[i]];
			// 描画
			main.drawBitmapWithoutRatio(canvas, drawBitmapNum, diffX, posY, rateX, rateY);
			// Digits go from the lowest place to the left, so the number ends at the start
			// position. For 123, the 3 is drawn at x, the 2 at x minus one width, and the 1 at x
			// minus two widths.
			diffX -= drawBitmapNum.getWidth();
		}
	}

	/**
	 * 描画（スート）
	 *
	 * @param canvas
	 *              描画領域
	 * @param x
	 *              スートの描画位置(X）
	 * @param y
	 *              スートの描画位置(Y）
	 * @param rateX
	 *              回転(X）
	 * @param rateY
	 *              回転(Y）
	 */
	void drawTrumpSuit(Canvas canvas, int x, int y, float rateX, float rateY) {
		int suitType = this.main.engine.getTrumpSuit();
		// 0 means no trump, and nothing is drawn for it. Suits 1 to 4 map to spade, heart, diamond
		// and club.
		if (suitType == 0) {
			return;
		}

		// スート選択
		DrawBitmap drawBitmap = null;
		if (suitType == 1) {
			drawBitmap = bmpBtnSquareSpade;
		} else if (suitType == 2) {
			drawBitmap = bmpBtnSquareHeart;
		} else if (suitType == 3) {
			drawBitmap = bmpBtnSquareDiamond;
		} else if (suitType == 4) {
			drawBitmap = bmpBtnSquareClub;
		}

		// 描画
		main.drawBitmap(canvas, bmpBtnSquare, x, y, rateX, rateY);
		main.drawBitmap(canvas, drawBitmap, x, y, rateX, rateY);
	}

	/**
	 * カードカウンタの描画
	 *
	 * @param canvas
	 *              描画領域
	 * @param stockPile
	 *              カード
	 */
	void drawCardCounter(Canvas canvas, CardPile stockPile, Card flipCard) {
		if ((this.main.engine.getState() == 0)
		|| (this.main.engine.getState() == 1)
		|| (this.main.engine.getState() == 2)) {
			return;
		}

		if (this.main.engine.checkExhaustedPile()) {
			return;
		}
		int size = stockPile.size();
		// Adds the face-up trump card to the count. For example, 5 cards in the stock plus a flip
		// card shows 6.
		if ((this.main.engine.getState() == 15) || (flipCard != null)) {
			// 切り札（めくった札分）を足す
			size++;
		}

		int[] numberList = Common.getNumberArray(size);
		// 全体の座標を変換
		int posX = 0;
		// Only one-digit and two-digit counts have a set start position.
		if (numberList.length == 1) {
			posX = posCountCard1X;
		} else if (numberList.length == 2) {
			posX = posCountCard2X;
		}
		posX = getMulRatioX(posX);
		int posY = getMulRatioY(posCountCardY);

		DrawBitmap drawBitmapNum = null;
		// 左（最上位の位）から右に描画
		for (int i = 0; i < numberList.length; i++) {
			// 数字(Bitmap）を選択
			drawBitmapNum = bmpScoreNum[numberList[i]];
			// 描画
			main.drawBitmapWithoutRatio(canvas, drawBitmapNum, posX, posY, -1.0f, 0.0f);
			// Unlike the score, the counter is drawn from the highest digit to the right.
			posX += drawBitmapNum.getWidth();
		}
	}

	/**
	 * 得点（ボタン）の描画
	 *
	 * @param canvas
	 *              描画領域
	 */
	void drawScore(Canvas canvas) {
		// 得点(スコア＋選択ボタン）
		main.drawBitmap(canvas, bmpScore, posScoreX, posScoreY, 1.0f, 1.0f);
		// Records the button area with the same position and rates used to draw it, so the tap
		// area matches the drawn image.
		main.setPosition(bmpAreaScore, posScoreX, posScoreY, 1.0f, 1.0f);

	}

	/**
	 * カードの山の描画
	 *
	 * @param canvas
	 *              描画領域
	 * @param pile
	 *              カードの山
	 * @param posX
	 *              描画位置(X)
	 * @param posY
	 *              描画位置(Y)
	 */
	void drawPile(Canvas canvas, CardPile pile, int posX, int posY) {
		drawPileWithoutRatio(canvas, pile, getMulRatioX(posX), getMulRatioY(posY), 0.0f, 0.0f);
	}

	/**
	 * カードの山の描画
	 *
	 * @param canvas
	 *              描画領域
	 * @param pile
	 *              カードの山
	 * @param drawBitmap
	 *              描画領域
	 */
	void drawPileByDrawBitmap(Canvas canvas, CardPile pile, DrawBitmap drawBitmap) {
		drawPileWithoutRatio(canvas, pile, drawBitmap.getPosX(), drawBitmap.getPosY(), 0.0f, 0.0f);
	}

	/**
	 * カードの山の描画
	 * ・倍率計算しません。
	 *
	 * @param canvas
	 *              描画領域
	 * @param pile
	 *              カードの山
	 * @param posX
	 *              描画位置(X)
	 * @param posY
	 *              描画位置(Y)
	 * @param rateX
	 * @param rateY
	 */
	void drawPileWithoutRatio(Canvas canvas, CardPile pile, int posX, int posY, float rateX, float rateY) {
		Card[] cardList = pile.getCardList();
		int startIdx = 0;
		// 6枚を超えている場合
		if (cardList.length > 6) {
			// Only the top six cards are drawn, all at the same spot. With 10 cards, indices 4 to
			// 9 are drawn.
			startIdx = cardList.length - 6;
		}
		// 先頭から描画
		for (int i = startIdx; i < cardList.length; i++) {
			drawCardWithoutRatio(canvas, cardList[i], posX, posY, rateX, rateY);
		}
	}

	/**
	 * カードの描画
	 *
	 * @param canvas
	 *              描画領域
	 * @param card
	 *              カード
	 * @param posX
	 *              描画位置(X)
	 * @param posY
	 *              描画位置(Y)
	 */
	void drawCard(Canvas canvas, Card card, int posX, int posY) {
		drawCard(canvas, card, posX, posY, 0.0f, 0.0f, false);
	}

	/**
	 * カードの描画
	 *
	 * @param canvas
	 *              描画領域
	 * @param card
	 *              カード
	 * @param posX
	 *              描画位置(X)
	 * @param posY
	 *              描画位置(Y)
	 * @param rateX
	 *              回転(X）
	 * @param rateY
	 *              回転(Y）
	 */
	void drawCard(Canvas canvas, Card card, int posX, int posY, float rateX, float rateY) {
		drawCard(canvas, card, posX, posY, rateX, rateY, false);
	}

	/**
	 * カードの描画
	 *
	 * @param canvas
	 *              描画領域
	 * @param card
	 *              カード
	 * @param posX
	 *              描画位置(X)
	 * @param posY
	 *              描画位置(Y)
	 * @param rateX
	 *              回転(X）
	 * @param rateY
	 *              回転(Y）
	 * @param selCard
	 *              選択フラグ
	 */
	void drawCard(Canvas canvas, Card card, int posX, int posY, float rateX, float rateY, boolean selCard) {
		drawCardWithoutRatio(canvas, card, getMulRatioX(posX), getMulRatioY(posY), rateX, rateY, selCard);
	}

	/**
	 * カードの描画
	 *
	 * @param canvas
	 *              描画領域
	 * @param card
	 *              カード
	 * @param drawBitmap
	 *              描画領域
	 */
	void drawCardByDrawBitmap(Canvas canvas, Card card, DrawBitmap drawBitmap) {
		drawCardWithoutRatio(canvas, card, drawBitmap.getPosX(), drawBitmap.getPosY(), 0.0f, 0.0f, false);
	}

	/**
	 * カードの描画
	 *
	 * @param canvas
	 *              描画領域
	 * @param card
	 *              カード
	 * @param drawBitmap
	 *              描画領域
	 * @param selCard
	 *              選択フラグ
	 */
	void drawCardByDrawBitmap(Canvas canvas, Card card, DrawBitmap drawBitmap, boolean selCard) {
		drawCardWithoutRatio(canvas, card, drawBitmap.getPosX(), drawBitmap.getPosY(), 0.0f, 0.0f, selCard);
	}

	/**
	 * カードの描画
	 * ・倍率計算しません。
	 *
	 * @param canvas
	 *              描画領域
	 * @param card
	 *              カード
	 * @param posX
	 *              描画位置(X)
	 * @param posY
	 *              描画位置(Y)
	 */
	void drawCardWithoutRatio(Canvas canvas, Card card, int posX, int posY) {
		drawCardWithoutRatio(canvas, card, posX, posY, 0.0f, 0.0f, false);
	}

	/**
	 * カードの描画
	 * ・倍率計算しません。
	 *
	 * @param canvas
	 *              描画領域
	 * @param card
	 *              カード
	 * @param posX
	 *              描画位置(X)
	 * @param posY
	 *              描画位置(Y)
	 * @param rateX
	 *              回転(X）
	 * @param rateY
	 *              回転(Y）
	 */
	void drawCardWithoutRatio(Canvas canvas, Card card, int posX, int posY, float rateX, float rateY) {
		drawCardWithoutRatio(canvas, card, posX, posY, rateX, rateY, false);
	}

	/**
	 * カードの描画
	 * ・倍率計算しません。
	 *
	 * @param canvas
	 *              描画領域
	 * @param card
	 *              カード
	 * @param posX
	 *              描画位置(X)
	 * @param posY
	 *              描画位置(Y)
	 * @param rateX
	 *              回転(X）
	 * @param rateY
	 *              回転(Y）
	 * @param selCard
	 *              選択フラグ
	 */
	void drawCardWithoutRatio(Canvas canvas, Card card, int posX, int posY, float rateX, float rateY, boolean selCard) {
		if (card == null) {
			return;
		}

		// 描画位置の調整
		posX += main.getDiffPosXWithoutRatio(rateX);
		posY += main.getDiffPosYWithoutRatio(rateY);

		int layoutType = 0;
		float layoutRate = 0.0f;
		boolean layoutReverse = false;
		if ((state == 4)
		&& (main.settings.getAnimation() != 60)) {
			// 移動先の値に変更
			if ((mMoveLayout != null) && (mMoveLayout.card != null) &&
			(((anmManager.getType() == 5) && (mMove.type == 2))
			|| ((anmManager.getType() == 13) && (mMove.type == 2)))) {
				// Override positions replace posX and posY outright, which discards the offset
				// added above. Layout positions are therefore final pixel coordinates.
				if (card.getKey() == mMoveLayout.card.getKey()) {
					posX = mMoveLayout.posX;
					posY = mMoveLayout.posY;
				}
			}
			if ((mMoveAllLayout != null) && (mMoveAllLayout.card != null) &&
			(((anmManager.getType() == 6) && (mMoveAll.type == 2))
			|| ((anmManager.getType() == 7) && (mMoveAllTypeB.type == 2))
			|| ((anmManager.getType() == 8) && (mMoveAllTypeC.type == 2))
			|| ((anmManager.getType() == 13) && (mMoveAll.type == 2))
			|| ((anmManager.getType() == 14) && (mMoveAll.type == 2)))) {
				for (int i = 0; i < mMoveAllLayout.card.length; i++) {
					if (mMoveAllLayout.card[i] == null) {
						break;
					}
					// Cards are matched by key, so every drawing of the same card takes the
					// animated position. Scanning stops at the first null, so filled entries must
					// sit at the front of the array.
					if (card.getKey() == mMoveAllLayout.card[i].getKey()) {
						posX = mMoveAllLayout.posX[i];
						posY = mMoveAllLayout.posY[i];
						break;
					}
				}
			}

			// 反転フラグ設定
			if ((mFlipLayout != null) && (mFlipLayout.card != null) && 
			(((anmManager.getType() == 2) && (mFlip.type == 2))
			|| ((anmManager.getType() == 10) && (mFlipAndMove.type == 2))
			|| ((anmManager.getType() == 14) && (mFlipAndMove.type == 2)))) {
				if (card.getKey() == mFlipLayout.card.getKey()) {
					posX = mFlipLayout.posX;
					posY = mFlipLayout.posY;
					layoutType = 1;
					layoutRate = mFlipLayout.rate;
					layoutReverse = mFlipLayout.reverse;
				}
			}
			if ((mFlipAllLayout != null) && (mFlipAllLayout.card != null) &&
			((anmManager.getType() == 3) && (mFlipAll.type == 2))) {
				for (int i = 0; i < mFlipAllLayout.card.length; i++) {
					if (mFlipAllLayout.card[i] == null) {
						break;
					}
					if (card.getKey() == mFlipAllLayout.card[i].getKey()) {
						posX = mFlipAllLayout.posX[i];
						posY = mFlipAllLayout.posY[i];
						layoutType = 1;
						layoutRate = mFlipAllLayout.rate;
						layoutReverse = mFlipAllLayout.reverse;
						break;
					}
				}
			}
		}

		// カードの描画
		if (layoutType == 1) {
			// A flip is drawn resized to layoutRate across and full height. When reverse is set
			// the card back is shown. The selection frame is not drawn during a flip.
			if (layoutReverse == true) {
				main.drawBitmapResizeWithoutRatio(canvas, bmpCardBack, posX, posY, layoutRate, 1.0f);
			} else {
				main.drawBitmapResizeWithoutRatio(canvas, getDrawBitmapCard(card), posX, posY, layoutRate, 1.0f);
			}
		} else {
			if (card.getReverse()) {
				main.drawBitmapWithoutRatio(canvas, bmpCardBack, posX, posY);
			} else {
				main.drawBitmapWithoutRatio(canvas, getDrawBitmapCard(card), posX, posY);
				if (selCard == true) {
					main.drawBitmapWithoutRatio(canvas, bmpCard3, posX, posY);
				}
			}
		}
	}

	/**
	 * 選択中カードの描画
	 *
	 * @param canvas
	 *              描画領域
	 */
	void drawDragCard(Canvas canvas) {
		// With control setting 3, the S frame is drawn before the dragged card so the card appears
		// over it.
		if (main.settings.getControl() == 3) {
			if (((main.engine.getState() == 4)
			|| (main.engine.getState() == 16))
			&& (main.engine.getTurn() == 1)) {
				main.drawBitmap(canvas, bmpCard2, posCardSX, posCardSY);
			}
		}

		if (dragCard == null) {
			return;
		}

		// The drag position is used as it is, without scaling.
		int posX = dragMoveDiffX;
		int posY = dragMoveDiffY;
		if (dragCard.getReverse()) {
			main.drawBitmapWithoutRatio(canvas, bmpCardBack, posX, posY);
		} else {
			main.drawBitmapWithoutRatio(canvas, getDrawBitmapCard(dragCard), posX, posY);
		}
	}

	/**
	 * 「ドローメッセージ」の初期化
	 */
	void initDrawMessage() {
		// Clears both sides. The setters below replace only the side given by turn.
		bmpDrawMsgS = null;
		bmpDrawMsgN = null;
	}

	/**
	 * 「ドローメッセージ」の設定
	 *
	 * @param msg
	 *              [In]メッセージ
	 * @param width
	 *              [In]位置（X)
	 */
	void setDrawMessage(DrawBitmap msg, int width) {
		int turn = main.engine.getTurn();
		setDrawMessage(msg, width, turn);
	}

	/**
	 * 「ドローメッセージ」の設定
	 *
	 * @param msg
	 *              [In]メッセージ
	 * @param width
	 *              [In]位置（X)
	 * @param turn
	 *              [In]ターン
	 */
	void setDrawMessage(DrawBitmap msg, int width, int turn) {
		// Wraps a single bitmap as a one-element array so both forms are stored the same way.
		DrawBitmap[] msgTmp = new DrawBitmap[1];
		msgTmp[0] = msg;
		setDrawMessage(msgTmp, width, turn);
	}

	/**
	 * 「ドローメッセージ」の設定
	 *
	 * @param msg
	 *              [In]メッセージ
	 * @param width
	 *              [In]位置（X)
	 */
	void setDrawMessage(DrawBitmap[] msg, int width) {
		int turn = main.engine.getTurn();
		setDrawMessage(msg, width, turn);
	}

	/**
	 * 「ドローメッセージ」の設定
	 *
	 * @param msg
	 *              [In]メッセージ
	 * @param width
	 *              [In]位置（X)
	 * @param turn
	 *              [In]ターン
	 */
	void setDrawMessage(DrawBitmap[] msg, int width, int turn) {
		// Turn values other than 1 and 2 leave both messages unchanged.
		if (turn == 1) {
			this.drawMsgWidthS = width;
			this.bmpDrawMsgS = msg;
		} else if (turn == 2) {
			this.drawMsgWidthN = width;
			this.bmpDrawMsgN = msg;
		}
	}

}
