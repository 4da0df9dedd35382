/*
 * Pairs an integer code with an optional LoginResult; the code-only constructor leaves result
 * null.
 */
package ru.garnono.lk.dto;

public class ResultHolder {

    public Integer code;
    public LoginResult result;

    public ResultHolder(Integer code) {
        this.code = code;
    }

    public ResultHolder(LoginResult result, Integer code) {
        this.result = result;
        this.code = code;
    }

}
