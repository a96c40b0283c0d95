package cn.belrotor.launcher2;

/**
 * Steps of drawing a new lock pattern: draw, (too short), recorded, draw again, (wrong), confirmed.
 */
enum PatternStage {
    Introduction, ChoiceTooShort, FirstChoiceValid, NeedToConfirm, ConfirmWrong, ChoiceConfirmed
}
