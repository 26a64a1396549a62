/*
 * The same colour settings as AppDesign, typed for a gathering's own design.
 */
package com.zenmebex.android.data.configuration;

public class GatheringDesign extends AppDesign {
}
