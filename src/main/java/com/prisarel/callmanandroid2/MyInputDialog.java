package com.prisarel.callmanandroid2;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Static helpers that show a dialog and report the result through a listener. Nothing is returned
 * to the caller.
 */
public class MyInputDialog {

    // 문자열 입력 다이얼로그 메서드
    public static void showInputDialog(
            Context context,
            String title,
            String message,
            String confirmButtonText,
            String cancelButtonText,
            final InputDialogListener listener) {

        // 기본 문자열 설정
        if (confirmButtonText.equals("")) {
            // Only an empty string falls back to the default label. A null label throws
            // NullPointerException on equals.
            confirmButtonText = "확인";
        }
        if (cancelButtonText.equals("")) {
            cancelButtonText = "취소";
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);

        // EditText 생성 및 AlertDialog에 추가
        final EditText input = new EditText(context);
        dialogBuilder.setView(input);

        // 입력 버튼 설정
        dialogBuilder.setPositiveButton(confirmButtonText, (dialog, which) -> {
            String inputValue = input.getText().toString();
            // Whitespace-only input counts as empty. The dialog still closes, and the listener
            // gets neither callback. Non-blank input is passed untrimmed, e.g. " ab ".
            if (inputValue.trim().isEmpty()) {
                // 사용자가 빈 값을 입력한 경우
                Toast.makeText(context, "입력을 해주십시오", Toast.LENGTH_SHORT).show();
            } else {
                listener.onInputConfirmed(inputValue);
            }
        });

        // 취소 버튼 설정
        dialogBuilder.setNegativeButton(cancelButtonText, (dialog, which) -> {
            // Only this button reports cancel. Closing with back or an outside touch calls no
            // listener method.
            listener.onInputCanceled();
            dialog.cancel();
        });

        // AlertDialog 표시
        dialogBuilder.show();
    }

    // 숫자만 입력을 처리하는 메서드
    public static void showNumberInputDialog(
            Context context,
            String title,
            String message,
            String confirmButtonText,
            String cancelButtonText,
            final InputDialogListener listener) {

        // 기본 문자열 설정
        if (confirmButtonText.equals("")) {
            confirmButtonText = "확인";
        }
        if (cancelButtonText.equals("")) {
            cancelButtonText = "취소";
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);

        // EditText 생성 및 숫자 키패드만 사용하도록 설정
        final EditText input = new EditText(context);
        input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        dialogBuilder.setView(input);

        // 입력 버튼은 항상 OK로 표시
        dialogBuilder.setPositiveButton( "OK", (dialog, which) -> {
            String inputValue = input.getText().toString();
            // Accepts one or more ASCII digits and passes them on as text, unparsed, e.g. "007"
            // stays "007". Any rejection closes the dialog without calling the listener.
            if (inputValue.trim().isEmpty() || !inputValue.matches("\\d+")) {
                // 사용자가 빈 값 또는 숫자가 아닌 값을 입력한 경우
                Toast.makeText(context, "숫자로 입력해주십시오", Toast.LENGTH_SHORT).show();
            } else {
                // 사용자가 숫자를 입력한 경우
                listener.onInputConfirmed(inputValue);
            }
        });

        // 취소 버튼 설정
        dialogBuilder.setNegativeButton(cancelButtonText, (dialog, which) -> {
            listener.onInputCanceled();
            dialog.cancel();
        });

        // AlertDialog 표시
        dialogBuilder.show();
    }
    
    // 날짜 입력 다이얼로그 메서드
    public static void showDateInputDialog(
            Context context,
            final DateInputDialogListener listener) {
        
        // 현재 날짜 가져오기
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January = 0), the same convention DatePickerDialog uses,
        // so the picker opens on today.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        
        // 날짜 선택 다이얼로그 생성
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                context,
                (view, selectedYear, selectedMonth, selectedDay) -> {
                    // 선택된 날짜 값 검증 (1900-2100 범위 체크)
                    if (selectedYear < 1900 || selectedYear > 2100) {
                        // Years outside 1900 to 2100 are dropped with a toast. The picker has
                        // already closed, and the listener is not called.
                        Toast.makeText(context, "년도를 확인해 주십시오", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    
                    // 리스너에 선택된 날짜 전달
                    listener.onDateSet(selectedYear, selectedMonth, selectedDay);
                },
                year, month, day);
        
        // 다이얼로그 표시
        datePickerDialog.show();
    }

    // 입력 다이얼로그 리스너 인터페이스
    public interface InputDialogListener {
        void onInputConfirmed(String inputValue);
        void onInputCanceled();
    }
    
    // 날짜 설정 리스너 인터페이스
    public interface DateInputDialogListener {
        /**
         * month is zero-based, e.g. March arrives as 2.
         */
        void onDateSet(int year, int month, int day);
    }
}
