package com.evtatec.internal.text;
