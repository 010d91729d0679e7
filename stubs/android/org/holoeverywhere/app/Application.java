/*
 * Stand-in for HoloEverywhere 2 (not served by any registry): its Application, the platform one.
 */
package org.holoeverywhere.app;

public class Application extends android.app.Application {
}
