/*
 * Computes a numeric result for a workflow expression by putting field values into its text and
 * running it with the Rhino script engine. The instance keeps every value it has seen across
 * evaluate calls, so each call updates one field and reuses the rest.
 */
package com.synodor.android.workflow

import com.synodor.android.workflow.models.ValueSelected
import java.math.BigDecimal
import javax.script.ScriptEngineManager
import javax.script.ScriptException

class WorkflowExpressionEvaluator(private val expression: String, private val dependentFields: List<String>) {
    /**
     * Keyed by form element key; a later value for the same key replaces the earlier one.
     */
    private val keyValues: HashMap<String, String> = HashMap()

    fun evaluate(valueSelected: ValueSelected): String {

        // Empty input counts as 0, and input that is not a number also becomes 0 through
        // numericValue.
        keyValues[valueSelected.formElement.key] = if (valueSelected.value.isEmpty()) "0" else numericValue(valueSelected.value)

        var expression = expression

        // Dependent fields with no value yet become 0, e.g. "a*b" with only a=3 gives "3*0". Longer
        // keys go first, so a key inside another key's name does not break that name.
        (dependentFields.associateWith { "0" } + keyValues).entries.sortedByDescending { it.key.length }.forEach {
            expression = expression.replace(it.key, it.value)
        }

        val manager = ScriptEngineManager()
        val engine = manager.getEngineByName("rhino")

        // A script error or a result that BigDecimal cannot parse returns "0" instead of throwing.
        try {
            val value = engine.eval(expression).toString()
            val bd = BigDecimal(value)
            return bd.toString()
        } catch (e: ScriptException) {
            e.printStackTrace()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        return 0.toString()
    }

    /**
     * toPlainString keeps exponent forms out of the expression, for example "1E+3" becomes "1000";
     * unparsable text becomes "0".
     */
    private fun numericValue(value: String): String {
        return try {
            BigDecimal(value.trim()).toPlainString()
        } catch (e: NumberFormatException) {
            "0"
        }
    }


}
