/*
 * Models one page of questionnaire questions and links each question to a shared AnswerEntries
 * list, so answers can be found or created by question number. Adding a question through add sets
 * its parent to this list, and getAnswerEntry depends on that link. setAnswerEntries copies each
 * question's answer format into the matching entries and then stores the list for those lookups.
 */
package ctc.com.gumpremiumclient.Sustainability;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 設問情報のList
 * @see AnswerEntries
 */
public class Questions extends ArrayList<Questions.Question> {

    // ページ番号
    public int pageNo;

    /**
     * 設問情報のクラス
     */
    public class Question {

        // 設問単位の部分

        /** 問題番号 */
        public int questionNo;

        /** 問題表示内容 */
        public String questionContentsDisplay;

        /**
         * 回答選択肢一覧
         */
        public AnswerList answerList = new AnswerList();

        /**
         * Set by the enclosing list's add override and used to reach the shared answer entries.
         */
        private Questions parent;

        /**
         * 回答を取得（無ければ追加する）
         * @return 回答
         */
        public AnswerEntries.AnswerEntry getAnswerEntry(){

            AnswerEntries.AnswerEntry entry = null;
            // Requires a question added through add(Question) and entries already set with
            // setAnswerEntries; otherwise parent or its list is null here.
            for(AnswerEntries.AnswerEntry e : parent.answerEntries){
                if(e.questionNo == questionNo){
                    entry = e;
                    break;
                }
            }
            if(entry == null){
                // Built as an inner instance of the shared list. Unlike
                // AnswerEntries.getAnswerEntry, it also copies this question's answer format.
                entry = parent.answerEntries.new AnswerEntry();
                entry.questionNo = questionNo;
                entry.answerFormat = answerFormat;
                entry.answerResult = "";
                parent.answerEntries.add(entry);
            }

            return entry;
        }

        /**
         * 回答表示形式指定
         */
        public Integer answerFormat;

        /** 自由入力（１行テキスト入力） */
        public static final int FORMAT_TEXT     = 1;
        /** 回答番号入力（数値入力） */
        public static final int FORMAT_NUMERIC  = 2;
        /** 日付入力 */
        public static final int FORMAT_DATE = 3;

        // 表示形式区分の値
        /** 入力形式：１つを回答する */
        public static final int PATTERN_INPUT = 1;
        /** 選択形式：複数ある回答から選ぶ（１つでも） */
        public static final int PATTERN_SELECT = 2;
        /** 選択形式（順番指定） */
        public static final int PATTERN_MULTI_SELECT = 3;
        /** 地域（国）の選択形式 */
        public static final int PATTERN_ADDRESS_COUNTRY = 4;
        /** 地域（都道府県）の選択形式 */
        public static final int PATTERN_ADDRESS_PROVINCE = 5;
        /** 地域（郡区）の選択形式  */
        public static final int PATTERN_ADDRESS_DISTRICT = 6;
        /** 地域（市区町村）の選択形式  */
        public static final int PATTERN_ADDRESS_SUBDISTRICT = 7;
        /** 地域（村）の選択形式 */
        public static final int PATTERN_ADDRESS_VILLAGE = 8;

        /**
         * 回答の表示形式（PATTERN_INPUT/PATTERN_SELECT/PATTERN_MULTI_SELECT、
         * PATTERN_ADDRESS_COUNTRY/PATTERN_ADDRESS_PROVINCE/PATTERN_ADDRESS_DISTRICT/PATTERN_ADDRESS_SUBDISTRICT/PATTERN_ADDRESS_VILLAGE）
         */
        public int answerPattern;

    }

    //**** ここから回答が絡む部分の処理 ****//

    /**
     * 問題を取得
     * @param questionNo 問題番号
     * @return 問題
     */
    public Question getQuestion(int questionNo){

        // Returns the first match by number, or null when no question on this page has it.
        for(Question q : this){
            if(q.questionNo == questionNo){
                return q;
            }
        }
        return null;
    }

    /**
     * 設問登録内容の設定
     * <pre>
     *     回答登録内容を設定する
     * </pre>
     * @param answerEntries AnswerEntryのList
     */
    public void setAnswerEntries(AnswerEntries answerEntries){
        // 設問データからの回答表示形式の設定
        for(AnswerEntries.AnswerEntry entry : answerEntries){
            Question question = getQuestion(entry.questionNo);
            // Entries with no matching question keep whatever format they already had.
            if(question != null){
                entry.answerFormat = question.answerFormat;
            }
        }
        // The list is kept as given, not copied, so entries created later by getAnswerEntry are
        // appended to the caller's list.
        this.answerEntries = answerEntries;
    }

    public AnswerEntries getAnswerEntries(){
        return answerEntries;
    }

    private AnswerEntries answerEntries;

    //**** ここまで回答が絡む部分の処理 ****//


    // コントロール用

    /** アンケートカテゴリID */
    public int questionCategoryId;

    /** アンケートカテゴリ名 */
    public String questionCategoryDisplay;

    /** アンケートの絞込動作の種類 */
    public int questionCategoryAll;

    /** アンケートID */
    public int questionId;

    /**
     * Question要素を追加
     * <pre>
     *     追加とともにparentもセットする
     * </pre>
     * @param question 問題
     * @return 追加結果
     */
    @Override
    public boolean add(Question question) {
        // For an ArrayList this always returns true. Parent is linked after the insert.
        boolean res = super.add(question);
        question.parent = this;
        return res;
    }

}
