/*
 * Holds the answers entered for a questionnaire page, one entry per question number, together with
 * control fields for category, questionnaire, page and button operation. Entries are inner-class
 * instances, so each one is tied to an enclosing list.
 */
package ctc.com.gumpremiumclient.Sustainability;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AnswerEntries extends ArrayList<AnswerEntries.AnswerEntry> {

    // コントロール用

    /** アンケートカテゴリID */
    public int questionCategoryId;
    /** アンケートID */
    public int questionId;
    /** ページ番号 */
    public int pageNo;
    /** 動作指定 */
    public int buttonOperation;


    // 回答登録用

    /**
     * AnswerEntriesの内容(インナークラス)
     */
    public class AnswerEntry {
        /** = 回答登録用 = 回答番号の一覧 */
        public List<Integer> answerNo = new ArrayList<Integer>();

        /** = 回答登録用 = 回答表示形式指定 */
        public Integer answerFormat;

        /** = 回答登録用 = 回答登録内容 */
        public String answerResult = "";

        /** = 回答登録用 = 問題番号 */
        public int questionNo;
    }


    /**
     * 問題番号に対応する回答を取得（無ければ追加する）
     * @param questionNo 問題番号
     * @return 回答
     */
    public AnswerEntry getAnswerEntry(int questionNo){

        AnswerEntry entry = null;
        // A linear scan takes the first entry with this number, so any later duplicate is never
        // returned.
        for(AnswerEntry e : this){
            if(e.questionNo == questionNo){
                entry = e;
                break;
            }
        }
        // A missing number gets a new entry with an empty result and a null format. Repeated calls
        // for the same number then return this same object.
        if(entry == null){
            entry = new AnswerEntry();
            entry.questionNo = questionNo;
            add(entry);
        }
        return entry;
    }



}
