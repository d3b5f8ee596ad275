package com.brilalia.navayeavval.model;

/**
 * Reply to a competition's answers. error is "0" on success, otherwise the text shown to the user.
 */
public class CompetitionAnswerResultModel extends StringResultModel {
}
