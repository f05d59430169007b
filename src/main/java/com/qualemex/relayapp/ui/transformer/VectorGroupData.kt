/*
 * Holds a fixed table of transformer vector-group test procedures and the function that judges
 * entered voltages against them. Each entry pairs a vector group with its clock position, winding
 * connections, setup steps and numbered conditions. Each condition lists the voltages to measure,
 * a formula string and a PassCriteriaCheck whose integers are positions in that condition's
 * measurement list. evaluateCondition reads the entered voltages at those same positions, so a
 * caller must pass values in the order the measurements are listed. It returns true or false when
 * it can decide and null when it cannot.
 */
package com.qualemex.relayapp.ui.transformer

/**
 * Ten entries in five categories, two per category. Every three-phase entry has exactly three
 * conditions, numbered 1 to 3 in list order, and each single-phase entry has one. In every entry
 * clockAngle equals clockPosition times 30: position 11 gives 330, 1 gives 30 and 6 gives 180, so
 * the two fields must change together. Only YNyn6 and Dd6 pass alternateConnection. Check indices
 * follow each formula rather than always 0, 1, 2. For example, Ii6 uses SumEquals(0, 2, 1) for a
 * formula that adds measurements 0 and 2 and equates them with 1.
 */
val vectorGroupTestDataList: List<VectorGroupTestData> = listOf(
    // ═══════════════════════════════════════════════════════════════
    //  DELTA-STAR (D-y / D-yn) — 3 conditions
    // ═══════════════════════════════════════════════════════════════

    VectorGroupTestData(
        vectorGroup = "Dyn11",
        category = VectorGroupCategory.DELTA_STAR,
        clockPosition = 11,
        clockAngle = 330,
        primaryConnection = "Delta (D)",
        secondaryConnection = "star (yn)",
        testSetupSteps = listOf(
            "Connect 1U and 2u",
            "Keep the neutral floating",
            "Apply 3Φ voltage on HV side"
        ),
        conditions = listOf(
            TestCondition(1, listOf(
                TestMeasurement("1U and 2n", "V₁U₂n"),
                TestMeasurement("2n and 1V", "V₂n₁V"),
                TestMeasurement("1U and 1V", "V₁U₁V")
            ), "V₁U₂n + V₂n₁V = V₁U₁V",
                passCriteria = PassCriteriaCheck.SumEquals(0, 1, 2)),
            TestCondition(2, listOf(
                TestMeasurement("1W and 2v", "V₁W₂v"),
                TestMeasurement("1W and 2w", "V₁W₂w")
            ), "V₁W₂v > V₁W₂w",
                passCriteria = PassCriteriaCheck.GreaterThan(0, 1)),
            TestCondition(3, listOf(
                TestMeasurement("1V and 2v", "V₁V₂v"),
                TestMeasurement("1V and 2w", "V₁V₂w")
            ), "V₁V₂v = V₁V₂w",
                passCriteria = PassCriteriaCheck.Equals(0, 1))
        )
    ),
    VectorGroupTestData(
        vectorGroup = "Dyn1",
        category = VectorGroupCategory.DELTA_STAR,
        clockPosition = 1,
        clockAngle = 30,
        primaryConnection = "Delta (D)",
        secondaryConnection = "star (yn)",
        testSetupSteps = listOf(
            "Connect 1U and 2u",
            "Keep the neutral floating",
            "Apply 3Φ voltage on HV side"
        ),
        conditions = listOf(
            TestCondition(1, listOf(
                TestMeasurement("1U and 2n", "V₁U₂n"),
                TestMeasurement("2n and 1W", "V₂n₁W"),
                TestMeasurement("1U and 1W", "V₁U₁W")
            ), "V₁U₂n + V₂n₁W = V₁U₁W",
                passCriteria = PassCriteriaCheck.SumEquals(0, 1, 2)),
            TestCondition(2, listOf(
                TestMeasurement("1V and 2v", "V₁V₂v"),
                TestMeasurement("1V and 2w", "V₁V₂w")
            ), "V₁V₂w > V₁V₂v",
                passCriteria = PassCriteriaCheck.GreaterThan(1, 0)),
            TestCondition(3, listOf(
                TestMeasurement("1W and 2v", "V₁W₂v"),
                TestMeasurement("1W and 2w", "V₁W₂w")
            ), "V₁W₂v = V₁W₂w",
                passCriteria = PassCriteriaCheck.Equals(0, 1))
        )
    ),

    // ═══════════════════════════════════════════════════════════════
    //  STAR-DELTA (y-d / yn-d) — 3 conditions
    // ═══════════════════════════════════════════════════════════════

    VectorGroupTestData(
        vectorGroup = "YNd11",
        category = VectorGroupCategory.STAR_DELTA,
        clockPosition = 11,
        clockAngle = 330,
        primaryConnection = "Star (YN)",
        secondaryConnection = "delta (d)",
        testSetupSteps = listOf(
            "Connect 1U and 2u",
            "Keep the neutral floating",
            "Apply 3Φ voltage on HV side"
        ),
        conditions = listOf(
            TestCondition(1, listOf(
                TestMeasurement("1U and 2w", "V₁U₂w"),
                TestMeasurement("2w and 1N", "V₂w₁N"),
                TestMeasurement("1U and 1N", "V₁U₁N")
            ), "V₁U₂w + V₂w₁N = V₁U₁N",
                passCriteria = PassCriteriaCheck.SumEquals(0, 1, 2)),
            TestCondition(2, listOf(
                TestMeasurement("1W and 2v", "V₁W₂v"),
                TestMeasurement("1V and 2v", "V₁V₂v")
            ), "V₁W₂v > V₁V₂v",
                passCriteria = PassCriteriaCheck.GreaterThan(0, 1)),
            TestCondition(3, listOf(
                TestMeasurement("1W and 2w", "V₁W₂w"),
                TestMeasurement("1V and 2w", "V₁V₂w")
            ), "V₁W₂w = V₁V₂w",
                passCriteria = PassCriteriaCheck.Equals(0, 1))
        )
    ),
    VectorGroupTestData(
        vectorGroup = "YNd1",
        category = VectorGroupCategory.STAR_DELTA,
        clockPosition = 1,
        clockAngle = 30,
        primaryConnection = "Star (YN)",
        secondaryConnection = "delta (d)",
        testSetupSteps = listOf(
            "Connect 1U and 2u",
            "Keep the neutral floating",
            "Apply 3Φ voltage on HV side"
        ),
        conditions = listOf(
            TestCondition(1, listOf(
                TestMeasurement("1U and 2v", "V₁U₂v"),
                TestMeasurement("2v and 1N", "V₂v₁N"),
                TestMeasurement("1U and 1N", "V₁U₁N")
            ), "V₁U₂v + V₂v₁N = V₁U₁N",
                passCriteria = PassCriteriaCheck.SumEquals(0, 1, 2)),
            TestCondition(2, listOf(
                TestMeasurement("1W and 2w", "V₁W₂w"),
                TestMeasurement("1V and 2w", "V₁V₂w")
            ), "V₁W₂w < V₁V₂w",
                passCriteria = PassCriteriaCheck.LessThan(0, 1)),
            TestCondition(3, listOf(
                TestMeasurement("1W and 2v", "V₁W₂v"),
                TestMeasurement("1V and 2v", "V₁V₂v")
            ), "V₁W₂v = V₁V₂v",
                passCriteria = PassCriteriaCheck.Equals(0, 1))
        )
    ),

    // ═══════════════════════════════════════════════════════════════
    //  STAR-STAR (y-yn / yn-yn) — 3 conditions
    // ═══════════════════════════════════════════════════════════════

    VectorGroupTestData(
        vectorGroup = "YNyn0",
        category = VectorGroupCategory.STAR_STAR,
        clockPosition = 0,
        clockAngle = 0,
        primaryConnection = "Star (YN)",
        secondaryConnection = "star (yn)",
        testSetupSteps = listOf(
            "Connect 1U and 2u",
            "Keep the neutral floating",
            "Apply 3Φ voltage on HV side"
        ),
        conditions = listOf(
            TestCondition(1, listOf(
                TestMeasurement("1U and 2n", "V₁U₂n"),
                TestMeasurement("2n and 1N", "V₂n₁N"),
                TestMeasurement("1U and 1N", "V₁U₁N")
            ), "V₁U₂n + V₂n₁N = V₁U₁N",
                passCriteria = PassCriteriaCheck.SumEquals(0, 1, 2)),
            TestCondition(2, listOf(
                TestMeasurement("1W and 2w", "V₁W₂w"),
                TestMeasurement("1V and 2v", "V₁V₂v")
            ), "V₁W₂w = V₁V₂v",
                passCriteria = PassCriteriaCheck.Equals(0, 1)),
            TestCondition(3, listOf(
                TestMeasurement("1W and 2w", "V₁W₂w"),
                TestMeasurement("1W and 2v", "V₁W₂v")
            ), "V₁W₂w < V₁W₂v",
                passCriteria = PassCriteriaCheck.LessThan(0, 1))
        )
    ),
    VectorGroupTestData(
        vectorGroup = "YNyn6",
        category = VectorGroupCategory.STAR_STAR,
        clockPosition = 6,
        clockAngle = 180,
        primaryConnection = "Star (YN)",
        secondaryConnection = "star (yn)",
        testSetupSteps = listOf(
            "Connect 1U and 2u",
            "Keep the neutral floating",
            "Apply 3Φ voltage on HV side"
        ),
        conditions = listOf(
            TestCondition(1, listOf(
                TestMeasurement("1U and 2n", "V₂n₁U"),
                TestMeasurement("2n and 1N", "V₂n₁N"),
                TestMeasurement("1U and 1N", "V₁U₁N")
            ), "V₂n₁U + V₁U₁N = V₂n₁N",
                passCriteria = PassCriteriaCheck.SumEquals(0, 2, 1)),
            TestCondition(2, listOf(
                TestMeasurement("1W and 2v", "V₁W₂v"),
                TestMeasurement("1V and 2w", "V₁V₂w")
            ), "V₁W₂v = V₁V₂w",
                passCriteria = PassCriteriaCheck.Equals(0, 1)),
            TestCondition(3, listOf(
                TestMeasurement("1W and 2v", "V₁W₂v"),
                TestMeasurement("1W and 2w", "V₁W₂w")
            ), "V₁W₂w > V₁W₂v",
                passCriteria = PassCriteriaCheck.GreaterThan(1, 0)),
        ),
        // Alternate wiring (connect 1U and 2n)
        alternateConnection = "By connecting 1U and 2u the voltage V₁W₂w may be high. " +
                "The author recommends connecting 1U and 2n instead, adjusting Condition 1 accordingly " +
                "while Conditions 2 & 3 remain unchanged."
    ),

    // ═══════════════════════════════════════════════════════════════
    //  DELTA-DELTA (D-d) — 3 conditions
    // ═══════════════════════════════════════════════════════════════

    VectorGroupTestData(
        vectorGroup = "Dd0",
        category = VectorGroupCategory.DELTA_DELTA,
        clockPosition = 0,
        clockAngle = 0,
        primaryConnection = "Delta (D)",
        secondaryConnection = "delta (d)",
        testSetupSteps = listOf(
            "Connect 1U and 2u",
            "Apply 3Φ voltage on HV side"
        ),
        conditions = listOf(
            TestCondition(1, listOf(
                TestMeasurement("1U and 2w", "V₁U₂w"),
                TestMeasurement("2w and 1W", "V₂w₁W"),
                TestMeasurement("1U and 1W", "V₁U₁W")
            ), "V₁U₂w + V₂w₁W = V₁U₁W",
                passCriteria = PassCriteriaCheck.SumEquals(0, 1, 2)),
            TestCondition(2, listOf(
                TestMeasurement("1U and 2v", "V₁U₂v"),
                TestMeasurement("2v and 1V", "V₂v₁V"),
                TestMeasurement("1U and 1V", "V₁U₁V")
            ), "V₁U₂v + V₂v₁V = V₁U₁V",
                passCriteria = PassCriteriaCheck.SumEquals(0, 1, 2)),
            TestCondition(3, listOf(
                TestMeasurement("1W and 2v", "V₁W₂v"),
                TestMeasurement("1W and 2w", "V₁W₂w")
            ), "V₁W₂w < V₁W₂v",
                passCriteria = PassCriteriaCheck.LessThan(1, 0))
        )
    ),
    VectorGroupTestData(
        vectorGroup = "Dd6",
        category = VectorGroupCategory.DELTA_DELTA,
        clockPosition = 6,
        clockAngle = 180,
        primaryConnection = "Delta (D)",
        secondaryConnection = "delta (d)",
        testSetupSteps = listOf(
            "Connect 1U and 2u",
            "Apply 3Φ voltage on HV side"
        ),
        conditions = listOf(
            TestCondition(1, listOf(
                TestMeasurement("1U and 2w", "V₁U₂w"),
                TestMeasurement("2w and 1W", "V₁W₂w"),
                TestMeasurement("1U and 1W", "V₁U₁W")
            ), "V₁U₁W + V₁U₂w = V₁W₂w",
                passCriteria = PassCriteriaCheck.SumEquals(2, 0, 1)),
            TestCondition(2, listOf(
                TestMeasurement("1U and 2v", "V₁U₂v"),
                TestMeasurement("2v and 1V", "V₂v₁V"),
                TestMeasurement("1U and 1V", "V₁U₁V")
            ), "V₁U₁V + V₁U₂v = V₂v₁V",
                passCriteria = PassCriteriaCheck.SumEquals(2, 0, 1)),
            TestCondition(3, listOf(
                TestMeasurement("1W and 2v", "V₁W₂v"),
                TestMeasurement("1W and 2w", "V₁W₂w")
            ), "V₁W₂w > V₁W₂v",
                passCriteria = PassCriteriaCheck.GreaterThan(1, 0))
        ),
        alternateConnection = "By connecting 1U and 2u the voltage V₁W₂w may be high. " +
                "The author recommends connecting 1U and 2v instead, deriving the conditions accordingly."
    ),

    // ═══════════════════════════════════════════════════════════════
    //  SINGLE PHASE (I-i): Only 1 condition
    // ═══════════════════════════════════════════════════════════════

    VectorGroupTestData(
        vectorGroup = "Ii0",
        category = VectorGroupCategory.SINGLE_PHASE,
        clockPosition = 0,
        clockAngle = 0,
        primaryConnection = "1-Phase (I)",
        secondaryConnection = "1-phase (i)",
        testSetupSteps = listOf(
            "Connect 1P and 2p",
            "Keep the neutral (1N & 2n) floating",
            "Apply voltage in HV side"
        ),
        conditions = listOf(
            TestCondition(1, listOf(
                TestMeasurement("1P and 2n", "V₁P₂n"),
                TestMeasurement("2n and 1N", "V₂n₁N"),
                TestMeasurement("1P and 1N", "V₁P₁N")
            ), "V₁P₂n + V₂n₁N = V₁P₁N",
                passCriteria = PassCriteriaCheck.SumEquals(0, 1, 2))
        )
    ),
    VectorGroupTestData(
        vectorGroup = "Ii6",
        category = VectorGroupCategory.SINGLE_PHASE,
        clockPosition = 6,
        clockAngle = 180,
        primaryConnection = "1-Phase (I)",
        secondaryConnection = "1-phase (i)",
        testSetupSteps = listOf(
            "Connect 1P and 2p",
            "Keep the neutral (1N & 2n) floating",
            "Apply voltage in HV side"
        ),
        conditions = listOf(
            TestCondition(1, listOf(
                TestMeasurement("1P and 2n", "V₁P₂n"),
                TestMeasurement("2n and 1N", "V₂n₁N"),
                TestMeasurement("1P and 1N", "V₁P₁N")
            ), "V₁P₂n + V₁P₁N = V₂n₁N",
                passCriteria = PassCriteriaCheck.SumEquals(0, 2, 1))
        )
    )
)


/**
 * Checks whether the entered values pass the specified condition's pass criteria.
 * Returns null when a needed value is missing or the reference value is zero.
 *
 *  - SumEquals: A + B ≈ C (±5%)
 *  - Equals: A ≈ B (±5%)
 *  - GreaterThan: A > B
 *  - LessThan: A < B
 */
fun evaluateCondition(values: List<Double?>, check: PassCriteriaCheck): Boolean? {
    // The when is an expression with no else branch, so PassCriteriaCheck must be a closed
    // hierarchy. Adding a new check kind needs a branch here before this compiles.
    return when (check) {
        is PassCriteriaCheck.SumEquals -> {
            // getOrNull gives null both for an index past the end of values and for an entry the
            // user left empty. The elvis return leaves evaluateCondition itself, not just this
            // branch, so a missing reading yields null rather than false.
            val a = values.getOrNull(check.a) ?: return null
            val b = values.getOrNull(check.b) ?: return null
            // The third value is the reference the pair must add up to. A short values list, for
            // example two entries for a three-measurement condition, ends here with null.
            val c = values.getOrNull(check.sum) ?: return null
            val lhs = a + b
            // The tolerance is measured against the larger of the computed sum and the reference,
            // not against c alone. The check is therefore symmetric whichever side comes out
            // higher.
            val maxVal = maxOf(c, lhs)
            // Dividing by a 0.0 maximum would give NaN or infinity, so the result is null instead
            // of a verdict. With all three readings at zero, lhs and c are both 0.0 and this guard
            // returns null.
            if (maxVal == 0.0) return null
            // The 5% band is inclusive. With a = 230, b = 110 and c = 335, lhs is 340 and |340 −
            // 335| / 340 ≈ 0.015, so the result is true. With c = 300 the ratio is 40 / 340 ≈
            // 0.118, so the result is false.
            Math.abs(lhs - c) / maxVal <= 0.05
        }

        is PassCriteriaCheck.Equals -> {
            // Same rule as SumEquals: a missing or out-of-range reading returns null from the
            // whole function.
            val a = values.getOrNull(check.a) ?: return null
            val b = values.getOrNull(check.b) ?: return null
            // The larger of the two readings is the base, so swapping a and b gives the same
            // result.
            val maxVal = maxOf(a, b)
            // Two zero readings have no usable ratio and give null, not true, even though they are
            // equal.
            if (maxVal == 0.0) return null
            // Relative difference within 5%, inclusive. Readings of 100 and 96 give 4 / 100 =
            // 0.04, so true. Readings of 100 and 94 give 0.06, so false. The same 4-volt gap on
            // readings of 40 and 36 gives 0.1, so false.
            Math.abs(a - b) / maxVal <= 0.05
        }

        is PassCriteriaCheck.LessThan -> {
            // A missing or out-of-range reading returns null here as well. Unlike the tolerance
            // checks, zero readings are compared as they are.
            val a = values.getOrNull(check.a) ?: return null
            val b = values.getOrNull(check.b) ?: return null
            // The comparison is strict with no tolerance band. a = 118.0 and b = 120.0 gives true,
            // while equal readings give false.
            a < b
        }

        is PassCriteriaCheck.GreaterThan -> {
            // A missing or out-of-range reading returns null, the same as in the other branches.
            val a = values.getOrNull(check.a) ?: return null
            val b = values.getOrNull(check.b) ?: return null
            // Also strict: a = b = 120.0 returns false, though Equals would pass the same pair.
            // Which measurement must be larger is set only by the index order in the check, for
            // example GreaterThan(1, 0) requires measurement 1 above measurement 0.
            a > b
        }
    }
}
