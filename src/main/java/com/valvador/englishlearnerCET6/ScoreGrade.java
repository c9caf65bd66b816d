/*
 * Seventeen fixed grade constants, ordered by declaration.
 */
package com.valvador.englishlearnerCET6;

public enum ScoreGrade {
	/**
	 * Ordinals run from 0 for BeyoundGod to 16 for F.
	 */
	BeyoundGod, God, S_Plus, S, S_Minus, A_Plus, A, A_Minus, B_Plus, B, B_Minus, C_Plus, C, C_Minus, D, E, F
}
