package com.hcl.test.serialization.presentation;

/**
 * Any presentation, either a node presentation or a value presentation.
 */
public interface IPresenter {

}
