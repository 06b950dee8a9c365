/*
 * Picks cards for a computer player from the game state in main.engine: hand, trump suit, lead
 * card, pile size and opponent score. checkTrickCard and checkLastTrickCard each try a fixed list
 * of heuristics in order. Every heuristic marks candidates in a boolean array parallel to the hand
 * and returns a card or null; the first non-null card is played, and the lowest-ranked playable
 * card is the fallback. Winning and losing come from engine.checkTrickCard, order from
 * engine.checkRank and value from engine.getCardPoint. Marriages are always declared, closing
 * never happens, the exchange is left to the engine, and the memory hooks do nothing.
 */
package com.game.good.sixtysix;

public class BrainLv1 implements Brain {
	//メインオブジェクト
	Main main;
	//自身がリードか否か
	boolean lead;

	//勝ち点に関するデータ
	//相手の得点がこれ以上なら勝てるカードで勝ちに行く
	static final int CRITICAL_SCORE = 46;
	//マリッジチェック用の山札枚数
	static final int MARRIAGE_CHECK_SIZE = 3;
	/**
	 * With 7 or more cards in the pile, checkPlayLowestTrump holds back the lowest trump; with 7
	 * or fewer, getFollowWinMarriage also lets a card that is itself part of a marriage win the
	 * trick.
	 */
	static final int MARRIAGE_CHECK_SIZE_2 = 7;
	static final int CARD_VALUE_TRUMP = 1;
	static final int CARD_VALUE_MARRIAGE = 20;
	static final int CARD_VALUE_MARRIAGE_TRUMP = 40;
	//負けても構わない点数
	static final int LOSE_POINT = 0;

	//コンストラクタ
	public BrainLv1(Main main){
		this.main = main;
		initGame();
	}
	//ゲーム開始処理
	@Override
	public void initGame() {
	}
	//交換チェック
	@Override
	public boolean checkExchange() {
		return main.engine.checkExchange();
	}
	//クローズチェック
	@Override
	public boolean checkClose() {
		return false;
	}
	//マリッジチェック
	@Override
	public boolean checkMarriage() {
		return true;
	}
	//トリックカードチェック
	@Override
	public Card checkTrickCard() {
		// Normal tricks treat every card in the hand as playable through setCheckValidAll; only
		// checkLastTrickCard applies the engine's trick validity check.
		Card [] hand = main.engine.getHand();
		boolean [] valid_array = setCheckValidAll(hand);
		Card card = null;

		// When leading, the order is a card from a trump marriage, then a card from any marriage,
		// then the card with the lowest point value.
		if(main.engine.checkLead()){
			lead = true;
			//（１）マリッジがあったら出す
			card = getLeadMarriage(hand, true);
			if(card != null) return card;
			card = getLeadMarriage(hand, false);
			if(card != null) return card;
			//（２）最も低いカードを出す
			card = getLeadMinCard(hand);
			if(card != null) return card;
		}else{
			lead = false;
			// When following, the order is a non-trump winner of rank 1 or 10, a winner that keeps
			// a trump marriage, a winner that keeps any marriage, the highest-point winner, the
			// lowest-value loser, and finally the lowest rank.
			Card card_lead = main.engine.getLeadCard();
			//（１）確実にトリックを取れるなら勝てるカードを出す
			card = getFollowWinBrisque(hand, valid_array, card_lead);
			if(card != null) return card;
			//マリッジを残したまま勝てるカードを出す
			card = getFollowWinMarriage(hand, valid_array, card_lead, true);
			if(card != null) return card;
			card = getFollowWinMarriage(hand, valid_array, card_lead, false);
			if(card != null) return card;
			//（２）点数の高いカードで勝てるなら勝つ
			card = getFollowWin(hand, valid_array, card_lead, true);
			if(card != null) return card;
			//（３） 自分のカードが負けてもいい
			card = getFollowLose(hand, valid_array, card_lead, true);
			if(card != null) return card;
		}
		//（４）最も低いカードを出す
		card = getMinCard(hand, valid_array);
		return card;
	}
	//リードが自身の場合、マリッジカードを場に出す
	Card getLeadMarriage(Card [] hand, boolean trump_on){
		//（１）マリッジが決まれば出す
		boolean [] marriageCheck = new boolean[hand.length];
		// Marks each card whose partner checkMarriageIndex finds in the hand, limited to the trump
		// suit when trump_on is set, so both cards of a pair become candidates; the lower-ranked
		// of them is led.
		Card card = null;
		int trumpSuit = main.engine.getTrumpSuit();
		int validLength = 0;
		//トランプ限定の場合はトランプのみを対象にする
		for(int i = 0; i < hand.length; i++){
			marriageCheck[i] = false;
			if(hand[i]==null) continue;
			if(trump_on && hand[i].getSuit() != trumpSuit) continue;
			int marriageIndex = main.engine.checkMarriageIndex(hand[i], hand);
			if(marriageIndex >= 0){
				marriageCheck[i] = true;
				validLength++;
			}
		}
		if(validLength > 0){
			return getMinCard(hand, marriageCheck);
		}else{
			return card;
		}
	}
	//リードが自身の場合、最も低いカードを場に出す
	Card getLeadMinCard(Card [] card){
		// Compares cards by compareCardValue, which uses points; when points are equal, the
		// earlier card in the hand is kept.
		Card lowCard = null;
		for(int i = 0; i < card.length; i++){
			if(card[i]==null){
				continue;
			}
			//現段階での最少
			if(lowCard == null){
				lowCard = card[i];
			}else{
				if(compareCardValue(lowCard, card[i]) > 0){
					lowCard = card[i];
				}
			}
		}
		return lowCard;
	}
	//リードが相手の場合、カケカードに勝て、かつブリスクの場合、カードを場に出す
	Card getFollowWinBrisque(Card [] hand, boolean[] valid, Card card_lead){
		// Candidates are non-trump cards of rank 1 or 10 where checkTrickCard(lead, card) is zero
		// or less, which this class treats as taking the trick; the highest-ranked candidate is
		// returned.
		boolean [] brisqueCheck = new boolean[hand.length];
		Card card = null;
		int trumpSuit = main.engine.getTrumpSuit();
		int validLength = 0;
		for(int i = 0; i < hand.length; i++){
			brisqueCheck[i] = false;
			if(hand[i]==null) continue;
			if(!valid[i]) continue;
			//エースまたはテン
			if((hand[i].getRank()==1 ||
					hand[i].getRank()==10)&&
					hand[i].getSuit()!=trumpSuit &&
					main.engine.checkTrickCard(card_lead, hand[i]) <= 0){
				brisqueCheck[i] = true;
				validLength++;
			}
		}
		if(validLength > 0){
			return getMaxCard(hand, brisqueCheck);
		}else{
			return card;
		}
	}
	//リードが相手の場合、カケカードに勝て、かつマリッジを残せる場合、カードを場に出す
	Card getFollowWinMarriage(Card [] hand, boolean [] valid, Card card_lead, boolean minus){
		// With fewer than 3 cards in the pile nothing is kept back for a marriage. Here minus
		// restricts the kept marriage to the trump suit.
		int remain = main.engine.getPile().size();
		if(remain < MARRIAGE_CHECK_SIZE){
			return null;
		}
		boolean [] marriageCheck = new boolean[hand.length];
		Card card = null;
		int trumpSuit = main.engine.getTrumpSuit();
		int validLength = 0;
		//カケカードに勝て、かつマリッジカードのチェックをする
		for(int i = 0; i < hand.length; i++){
			marriageCheck[i] = false;
			if(hand[i] == null) continue;
			if(!valid[i]) continue;
			// A winning card i qualifies if some other card j has a marriage partner other than i,
			// so playing i leaves that pair intact. Card i must also pass checkPlayLowestTrump and
			// must not belong to a marriage itself unless 7 or fewer cards remain. The qualifying
			// card with the most points is returned.
			if(main.engine.checkTrickCard(card_lead, hand[i]) <= 0){
				//ハンドカードが勝てるようであればマリッジのチェック							
				if(!checkPlayLowestTrump(hand[i])) continue;
				if(remain <= MARRIAGE_CHECK_SIZE_2
						|| main.engine.checkMarriageIndex(hand[i], hand) < 0){
					for(int j = 0; j < hand.length; j++){
						if(hand[j]==null) continue;
						if(hand[i].equalKey(hand[j])) continue;
						//トランプ条件があれば、トランプのペアーのみを対象にする
						if(minus && hand[j].getSuit()!=trumpSuit) continue;
						int marriageIndex = main.engine.checkMarriageIndex(hand[j], hand);
						if(marriageIndex >= 0 && !hand[i].equalKey(hand[marriageIndex])){
							marriageCheck[i] = true;
							validLength++;
							break;
						}
					}
				}	
			}
		}
		if(validLength > 0){
			return getMaxPointCard(hand, marriageCheck);
		}else{
			return card;
		}
	}
	//リードが相手の場合、カケカードに勝て、なるべく得点の高いカードを出す
	//（相手の点数が４６点以上、もしくはカケカードがエースかテンの場合は最小トランプも使う）
	Card getFollowWin(Card [] hand, boolean [] valid, Card card_lead, boolean minus){
		// A lead card of rank 1 or 10, or an opponent score of 46 or more, lifts the lowest-trump
		// restriction. Winners that belong to a marriage are still skipped while more than 3 cards
		// remain in the pile, and the highest-point candidate is returned.
		if(card_lead.getRank()==1 || 
				card_lead.getRank()==10 ||
				(main.engine.getOpponentScore() >= CRITICAL_SCORE)){
			minus = true;
		}		
		boolean [] check = new boolean[hand.length];
		Card card = null;
		int trumpSuit = main.engine.getTrumpSuit();
		int validLength = 0;
		//カケカードに勝て、なるべく得点の高いカードの取得
		for(int i = 0; i < hand.length; i++){
			check[i] = false;
			if(hand[i] == null) continue;
			if(!valid[i]) continue;
			if(main.engine.checkTrickCard(card_lead, hand[i]) <= 0){
				//条件が緩和されていなければ最小トランプを出してよいかチェック
				if(!minus && !checkPlayLowestTrump(hand[i])) continue;
				if(main.engine.getPile().size() > MARRIAGE_CHECK_SIZE
						&& main.engine.checkMarriageIndex(hand[i], hand) >= 0) continue;
				check[i] = true;
				validLength++;
			}
		}
		if(validLength > 0){
			return getMaxPointCard(hand, check);
		}else{
			return card;
		}
	}
	//リードが相手の場合、自身のカードが負けてもいい
	Card getFollowLose(Card [] hand, boolean [] valid, Card card, boolean minus){
		Card card_min = null;
		Card card_lead = card;
		for(int i = 0; i < hand.length; i++){
			if(hand[i] == null) continue;
			if(!valid[i]) continue;
			// A result of zero or more counts as losing here, so a zero result passes both this
			// test and the winning tests above. When minus is false, a loser must also pass
			// checkPlayLowestTrump, and the two cards together must score no more than LOSE_POINT
			// (0), for example two cards worth zero points. The lowest-value loser is returned, or
			// null if there is none.
			if(main.engine.checkTrickCard(card_lead, hand[i]) >= 0){
				//ハンドカードが負ける場合
				if(!minus){
					//得点を含めた負け
					if(!checkPlayLowestTrump(hand[i])) continue;
					if((main.engine.getCardPoint(hand[i])+
						main.engine.getCardPoint(card_lead)) > LOSE_POINT) continue;
				}
				//最小カードの取得
				if(card_min == null){
					card_min = hand[i];
				}else if(compareCardValue(card_min, hand[i]) > 0){
					card_min = hand[i];
				}
			}
		}
		return card_min;
	}
	//カードバリューの比較
	int compareCardValue(Card card_A, Card card_B){
		int value_A = getCardValue(card_A);
		int value_B = getCardValue(card_B);
		if(value_A > value_B) return 1;
		else if(value_A < value_B) return -1;
		else return 0;
	}
	//カードバリューの変換
	int getCardValue(Card card){
		// The lowest trump is valued by the points of the card returned by getTrump instead of its
		// own points.
		Card dCard = card;
		//最少のトランプはトランプに置き換えて比較させる
		if(main.engine.isLowestTrump(card)){
			dCard = main.engine.getTrump();
		}
		Card [] hand = main.engine.getHand();
		int trumpSuit = main.engine.getTrumpSuit();
		return main.engine.getCardPoint(dCard);
	}
	//山札が多く残っている間、得点のあるトランプに対する最小トランプを出してよいかチェックする
	boolean checkPlayLowestTrump(Card card){
		// While 7 or more cards remain in the pile, the lowest trump may not be played if the
		// getTrump card scores any points; otherwise any card is allowed.
		if(main.engine.getPile().size() >= MARRIAGE_CHECK_SIZE_2){
			if(main.engine.isLowestTrump(card)){
				if(main.engine.getCardPoint(main.engine.getTrump()) > 0){
					return false;
				}
			}
		}
		return true;
	}
	//ラストトリックカードチェック
	@Override
	public Card checkLastTrickCard() {
		Card [] hand = main.engine.getHand();
		// Last tricks keep only the cards that engine.checkValidTrickCard rates TRICK_OK for the
		// current turn.
		boolean [] valid_array = setCheckValidTrick(hand);
		Card card = null;

		if(main.engine.checkLead()){
			lead = true;
			//（１）エースとテン以外で最も低いカードを出す
			card = getLeadLastTrick(hand);
			if(card != null) return card;
		}else{
			lead = false;
			Card card_lead = main.engine.getLeadCard();
			//（１）確実にトリックを取れるなら勝てるカードを出す
			card = getFollowWinBrisque(hand, valid_array, card_lead);
			if(card != null) return card;
			//（２）なるべく得点の高いカードで勝つ
			card = getFollowLastTrickWin(hand, valid_array, card_lead);
			if(card != null) return card;
		}
		//（３）出せるカードのうち最も低いカードを出す
		card = getMinCard(hand, valid_array);
		return card;
	}
	//リードが自身の場合、エースとテン以外で最も低いカードを場に出す
	Card getLeadLastTrick(Card [] hand){
		// Returns the lowest-ranked card that is not of rank 1 or 10, judged by rank alone without
		// the valid array. If every card has one of those ranks, getMinCard returns null and
		// checkLastTrickCard falls back to the lowest playable card.
		boolean [] pointCheck = new boolean[hand.length];
		Card card = null;
		int trumpSuit = main.engine.getTrumpSuit();
		for(int i = 0; i < hand.length; i++){
			pointCheck[i] = false;
			if(hand[i] == null) continue;
			if(hand[i].getRank()!=1 && 
					hand[i].getRank()!=10) pointCheck[i] = true;
		}
		return getMinCard(hand, pointCheck);
	}
	//リードが相手の場合、カケカードに勝て、なるべく得点の高いカードを出す
	Card getFollowLastTrickWin(Card [] hand, boolean [] valid, Card card_lead){
		// Every playable card that wins is a candidate, with no marriage or lowest-trump
		// restriction; the one with the most points is returned.
		boolean [] check = new boolean[hand.length];
		Card card = null;
		int validLength = 0;
		//カケカードに勝て、なるべく得点の高いカードの取得
		for(int i = 0; i < hand.length; i++){
			check[i] = false;
			if(hand[i] == null) continue;
			if(!valid[i]) continue;
			if(main.engine.checkTrickCard(card_lead, hand[i]) <= 0){
				check[i] = true;
				validLength++;
			}
		}
		if(validLength > 0){
			return getMaxPointCard(hand, check);
		}else{
			return card;
		}
	}
	//メモリアップカード
	@Override
	public void memoryUpcard(Card upcard) {
		//処理なし
	}
	//メモリトリック
	@Override
	public void memoryTrick(Card ownCard, Card opponentCard, boolean lastTrickFlg) {
		//処理なし
	}

	//処理グループ
	//カードを出す可能性のあるもののチェックリストの作成
	boolean [] setCheckValidAll(Card[] hand){
		// Null slots are marked false, so the pickers never read an empty hand slot.
		boolean [] check = new boolean[hand.length];
		for(int i = 0; i < hand.length; i++){
			if(hand[i] != null){
				check[i] = true;
			}else{
				check[i] = false;
			}
		}
		return check;
	}
	//チェックリスト（トリックのルールに従う場合）
	boolean [] setCheckValidTrick(Card[] hand){
		boolean [] check = new boolean[hand.length];
		int turn = main.engine.getTurn();
		//プレイ可能フラグ
		for(int i = 0; i < hand.length; i++){
			if(hand[i] != null && main.engine.checkValidTrickCard(hand[i], turn) == GameEngine.TRICK_OK){
				check[i] = true;
			}else{
				check[i] = false;
			}
		}
		return check;
	}
	//最も得点の高いカードを取得する
	Card getMaxPointCard(Card [] card,boolean [] valid){	
		// Returns the card with the most points. When points are equal, a card replaces the
		// current one if checkRank(current, card) is positive, the same test getMinCard uses to
		// prefer the lower card. Returns null if no slot is marked.
		Card highCard = null;
		int max_point = 0;
		//得点の高いカードを取得する
		for(int i = 0; i < card.length; i++){
			if(!valid[i]){
				continue;
			}
			int point = main.engine.getCardPoint(card[i]);
			if(highCard == null ||
					point > max_point ||
					(point == max_point && main.engine.checkRank(highCard, card[i]) > 0)){
				highCard = card[i];
				max_point = point;
			}
		}
		return highCard;
	}
	//最も低いカードを取得
	Card getMinCard(Card [] card,boolean [] valid){
		// Replaces the current card while checkRank(current, candidate) is positive, and
		// getMaxCard uses the opposite sign; ties keep the earlier slot, and the result is null
		// when nothing is marked.
		Card lowCard = null;
		for(int i = 0; i < card.length; i++){
			if(!valid[i]){
				continue;
			}
			if(lowCard == null || main.engine.checkRank(lowCard, card[i]) > 0){
				lowCard = card[i];
			}
		}
		return lowCard;
	}
	//最も高いカードを取得
	Card getMaxCard(Card [] card,boolean [] valid){
		Card highCard = null;
		for(int i = 0; i < card.length; i++){
			if(!valid[i]){
				continue;
			}
			if(highCard == null || main.engine.checkRank(highCard, card[i]) < 0){
				highCard = card[i];
			}
		}
		return highCard;
	}
}
