package ru.garnono.lk.dto;

/** The same reply as DoneErrorReply (done, error). */
public class OperationResult extends DoneErrorReply {
}
