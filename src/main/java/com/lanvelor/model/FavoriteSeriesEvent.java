/*
 * Carries no fields; only its type tells it apart from other posted events.
 */
package com.lanvelor.model;

public class FavoriteSeriesEvent {
}
