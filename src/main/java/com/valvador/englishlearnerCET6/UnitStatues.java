/*
 * Lists the seven learning levels a unit can have; a new Unit starts at NotLearn.
 */
package com.valvador.englishlearnerCET6;

public enum UnitStatues {
	NotLearn,
	ABit,
	NotBad,
	PrettyGood,
	Nice,
	Great,
	Expert,
}
