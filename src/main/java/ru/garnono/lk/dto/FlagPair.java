package ru.garnono.lk.dto;

/**
 * firstFlag asks for the error page, secondFlag for the main tabs again.
 */
public class FlagPair {
    public boolean firstFlag;
    public boolean secondFlag;

    public FlagPair(boolean firstFlag, boolean secondFlag) {
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }
}
