package com.brilalia.navayeavval.model;

/**
 * Reply of the about and intro requests: the text in result.
 */
public class AboutUsModel extends StringResultModel {
}
