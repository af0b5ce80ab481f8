/*
 * Empty class with no fields, constructors or methods, and no state.
 */
package com.myscript.internal.text;

class ILinguisticKnowledgeBuilderInvoker$1
{
}
