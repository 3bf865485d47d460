/*
 * Add variables before parseExpression: it stores any exp4j validation or build error, and
 * getValue then throws ParseException with that text instead of evaluating.
 */
package org.cheffo.jeplite;

import java.util.HashMap;
import java.util.Map;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.ValidationResult;

/**
 * Stand-in for JEPLite's expression parser (JEPLite is not served by any registry). Only the
 * members that MathematicalExpressionParser calls; the parsing and evaluation are exp4j's.
 */
public class JEP {

	private final Map<String, Double> variables = new HashMap<String, Double>();
	private String expression;
	private String errorInfo;

	public Double addVariable(String name, double value) {
		Double d = Double.valueOf(value);
		variables.put(name, d);
		return d;
	}

	public void parseExpression(String expression) {
		this.expression = expression;
		try {
			ValidationResult result = build().validate(false);
			errorInfo = result.isValid() ? null : result.getErrors().toString();
		} catch (RuntimeException e) {
			errorInfo = String.valueOf(e.getMessage());
		}
	}

	public boolean hasError() {
		return errorInfo != null;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public double getValue() throws ParseException {
		if (expression == null || hasError()) {
			throw new ParseException(expression == null ? "No expression parsed" : errorInfo);
		}
		try {
			return build().setVariables(variables).evaluate();
		} catch (RuntimeException e) {
			throw new ParseException(String.valueOf(e.getMessage()));
		}
	}

	private Expression build() {
		return new ExpressionBuilder(expression).variables(variables.keySet()).build();
	}
}
