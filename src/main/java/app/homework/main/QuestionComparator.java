/*
 * Orders question rows by work type, then module name, then special item name, comparing each with
 * case-sensitive String.compareTo.
 */
package app.homework.main;

import android.text.TextUtils;

import com.wh.teacher.homework.bean.QuestionBean;

import java.util.Comparator;

public class QuestionComparator implements Comparator<QuestionBean.TableBean> {
    @Override
    public int compare(QuestionBean.TableBean o1, QuestionBean.TableBean o2) {
        String s11 = o1.getWorkType().trim();
        String s12 = o2.getWorkType().trim();

        String s21 = o1.getModuleName().trim();
        String s22 = o2.getModuleName().trim();

        String str31 = o1.getSpecialItemName();
        String str32 = o2.getSpecialItemName();

        // A null or empty special name becomes a single space, which sorts before names that start
        // with a letter or digit.
        if (TextUtils.isEmpty(str31)) {
            str31 = " ";
        }

        if (TextUtils.isEmpty(str32)) {
            str32 = " ";
        }


        int ss1 = s11.compareTo(s12);
        int ss2 = s21.compareTo(s22);
        int ss3 = str31.compareTo(str32);


        // The branches return the first nonzero of ss1, ss2 and ss3; equal work types with modules
        // "A" and "B" give a negative result.
        if (ss1 > 0) {
            return ss1;
        } else if (ss1 == 0) {
            if (ss2 == 0) {

                return ss3;
            } else {
                return ss2;
            }
        } else {
            return ss1;
        }


    }
}
