package ru.garnono.lk.dto;

/** The same reply as SendResult (sent, error). */
public class SentStatus extends SendResult {
}
