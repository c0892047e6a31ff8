/*
 * JAXB binding for one transformation of a CVGroupElement. Type, function, statusOutput and
 * statusSuccess are attributes, and the input and output lists are repeated child elements,
 * written inputs first as propOrder sets. Attributes stay raw strings, so nothing here checks that
 * function suits type or that statusSuccess is a valid pattern, and an absent attribute is null.
 */
package com.torsanor.cmx.server.datalayer.jaxb.transformconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One transformation of a group, with its inputs and outputs paired by name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cvTransformationType", propOrder = { "input", "output" })
public class CVTransformationElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	// For example "direct", "cleanse" or "soap".
	@XmlAttribute(name = "type")
	protected String type;

	// The cleanse function or "service|operation" the type calls.
	@XmlAttribute(name = "function")
	protected String function;

	// The status output that statusSuccess refers to; null when the attribute is absent.
	@XmlAttribute(name = "statusOutput")
	protected String statusOutput;

	// Pattern the whole status output must match.
	@XmlAttribute(name = "statusSuccess")
	protected String statusSuccess;

	protected List<CVInputElement> input;

	protected List<CVOutputElement> output;

	public String getType()
	{
		return this.type;
	}

	public void setType(String value)
	{
		this.type = value;
	}

	public String getFunction()
	{
		return this.function;
	}

	public void setFunction(String value)
	{
		this.function = value;
	}

	public String getStatusOutput()
	{
		return this.statusOutput;
	}

	public void setStatusOutput(String value)
	{
		this.statusOutput = value;
	}

	public String getStatusSuccess()
	{
		return this.statusSuccess;
	}

	public void setStatusSuccess(String value)
	{
		this.statusSuccess = value;
	}

	// Live list, created empty on first call, so a transformation without inputs gives an empty
	// list. There is no setter, so callers add entries to it; getOutput works the same way.
	public List<CVInputElement> getInput()
	{
		if (this.input == null)
		{
			this.input = new ArrayList();
		}
		return this.input;
	}

	public List<CVOutputElement> getOutput()
	{
		if (this.output == null)
		{
			this.output = new ArrayList();
		}
		return this.output;
	}
}
