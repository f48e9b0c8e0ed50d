/*
 * Maps a grade number to its badge drawable resource id, with one icon for each grade from 1 to
 * 10.
 */
package com.belmemex.paoke.utils;

import com.belmemex.paoke.R;

public class GradeUtils {

    public static int getGradeResId(int grade) {
        int resId;
        switch (grade) {
            // Case 0 and default sit directly above case 1 and fall through into it. So 0,
            // negative grades and grades above 10 all get the grade-one icon; for example,
            // getGradeResId(11) returns icon_grade_one.
            case 0:
            default:
            case 1:
                resId = R.drawable.icon_grade_one;
                break;
            case 2:
                resId = R.drawable.icon_grade_two;
                break;
            case 3:
                resId = R.drawable.icon_grade_three;
                break;
            case 4:
                resId = R.drawable.icon_grade_four;
                break;
            case 5:
                resId = R.drawable.icon_grade_five;
                break;
            case 6:
                resId = R.drawable.icon_grade_six;
                break;
            case 7:
                resId = R.drawable.icon_grade_seven;
                break;
            case 8:
                resId = R.drawable.icon_grade_eight;
                break;
            case 9:
                resId = R.drawable.icon_grade_nine;
                break;
            case 10:
                resId = R.drawable.icon_grade_ten;
                break;
        }
        return resId;
    }
}
