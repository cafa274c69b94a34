/*
 * Carries no data; its type alone is the message when it is posted.
 */
package com.lanvelor.model;

public class FinishEvent {
}
