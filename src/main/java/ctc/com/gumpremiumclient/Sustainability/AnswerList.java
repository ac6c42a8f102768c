package ctc.com.gumpremiumclient.Sustainability;

import java.util.ArrayList;

/**
 * 回答登録、回答登録確認、回答変更で使う回答一覧
 */
public class AnswerList extends ArrayList<AnswerList.Answer> {

    /**
     * 回答の内容部分のクラス
     */
    public class Answer {

        /** 回答番号 */
        public int answerNo;

        /** 回答表示内容 */
        public String answerContentsDisplay;
    }

}
